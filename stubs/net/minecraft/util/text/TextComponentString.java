// Stand-in for Minecraft 1.12.2's net.minecraft.util.text.TextComponentString: a literal text.
package net.minecraft.util.text;

public class TextComponentString extends TextComponentBase {
    private final String text;

    public TextComponentString(String text) {
        this.text = text;
    }

    public String getText() {
        return this.text;
    }

    @Override
    public String getUnformattedComponentText() {
        return this.text;
    }

    @Override
    public TextComponentString createCopy() {
        TextComponentString copy = new TextComponentString(this.text);
        this.copyInto(copy);
        return copy;
    }
}
