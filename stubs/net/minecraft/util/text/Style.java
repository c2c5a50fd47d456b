// Stand-in for Minecraft 1.12.2's net.minecraft.util.text.Style: the colour and emphasis of a text component.
package net.minecraft.util.text;

import javax.annotation.Nullable;

public class Style {
    private TextFormatting color;
    private Boolean bold;
    private Boolean italic;

    @Nullable
    public TextFormatting getColor() {
        return this.color;
    }

    /** setColor */
    public Style func_150238_a(TextFormatting color) {
        this.color = color;
        return this;
    }

    public Style setBold(Boolean bold) {
        this.bold = bold;
        return this;
    }

    public Style setItalic(Boolean italic) {
        this.italic = italic;
        return this;
    }

    public boolean isEmpty() {
        return this.color == null && this.bold == null && this.italic == null;
    }

    /** The formatting codes that put this style in force. */
    public String getFormattingCode() {
        StringBuilder sb = new StringBuilder();
        if (this.color != null) sb.append(this.color);
        if (Boolean.TRUE.equals(this.bold)) sb.append(TextFormatting.BOLD);
        if (Boolean.TRUE.equals(this.italic)) sb.append(TextFormatting.ITALIC);
        return sb.toString();
    }

    public Style createShallowCopy() {
        Style copy = new Style();
        copy.color = this.color;
        copy.bold = this.bold;
        copy.italic = this.italic;
        return copy;
    }
}
