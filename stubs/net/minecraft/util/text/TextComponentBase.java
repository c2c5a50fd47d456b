// Stand-in for Minecraft 1.12.2's net.minecraft.util.text.TextComponentBase: sibling and style handling
// shared by the text components.
package net.minecraft.util.text;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class TextComponentBase implements ITextComponent {
    protected List<ITextComponent> siblings = new ArrayList<ITextComponent>();
    private Style style;

    @Override
    public ITextComponent func_150257_a(ITextComponent component) {
        // Minecraft also makes this style the sibling's parent style, but here siblings inherit
        // nothing.
        this.siblings.add(component);
        return this;
    }

    @Override
    public ITextComponent func_150258_a(String text) {
        return this.func_150257_a(new TextComponentString(text));
    }

    @Override
    public List<ITextComponent> getSiblings() {
        return this.siblings;
    }

    @Override
    public ITextComponent setStyle(Style style) {
        this.style = style;
        return this;
    }

    @Override
    public Style func_150256_b() {
        if (this.style == null) this.style = new Style();
        return this.style;
    }

    @Override
    public String getUnformattedText() {
        StringBuilder sb = new StringBuilder(this.getUnformattedComponentText());
        for (ITextComponent sibling : this.siblings) {
            sb.append(sibling.getUnformattedText());
        }
        return sb.toString();
    }

    @Override
    public String getFormattedText() {
        StringBuilder sb = new StringBuilder();
        String code = this.style == null ? "" : this.style.getFormattingCode();
        String own = this.getUnformattedComponentText();
        if (!own.isEmpty()) {
            sb.append(code).append(own);
            // Here RESET follows only styled text, while Minecraft appends it after every
            // non-empty part.
            if (!code.isEmpty()) sb.append(TextFormatting.RESET);
        }
        for (ITextComponent sibling : this.siblings) {
            sb.append(sibling.getFormattedText());
        }
        return sb.toString();
    }

    @Override
    public Iterator<ITextComponent> iterator() {
        // Siblings are yielded themselves, not as the copies that Minecraft's iterator returns.
        List<ITextComponent> all = new ArrayList<ITextComponent>();
        all.add(this);
        for (ITextComponent sibling : this.siblings) {
            for (ITextComponent part : sibling) {
                all.add(part);
            }
        }
        return all.iterator();
    }

    protected void copyInto(TextComponentBase copy) {
        if (this.style != null) copy.setStyle(this.style.createShallowCopy());
        for (ITextComponent sibling : this.siblings) {
            copy.func_150257_a(sibling.createCopy());
        }
    }

    @Override
    public String toString() {
        return this.getUnformattedText();
    }
}
