// Stand-in for Minecraft 1.12.2's net.minecraft.util.text.TextFormatting: the chat colour and style
// codes; toString gives the section-sign code that prefixes formatted text.
package net.minecraft.util.text;

public enum TextFormatting {
    BLACK('0', true),
    DARK_BLUE('1', true),
    DARK_GREEN('2', true),
    DARK_AQUA('3', true),
    DARK_RED('4', true),
    DARK_PURPLE('5', true),
    GOLD('6', true),
    GRAY('7', true),
    DARK_GRAY('8', true),
    BLUE('9', true),
    GREEN('a', true),
    AQUA('b', true),
    RED('c', true),
    LIGHT_PURPLE('d', true),
    YELLOW('e', true),
    WHITE('f', true),
    OBFUSCATED('k', false),
    BOLD('l', false),
    STRIKETHROUGH('m', false),
    UNDERLINE('n', false),
    ITALIC('o', false),
    RESET('r', false);

    private final char code;
    private final boolean color;
    private final String controlString;

    TextFormatting(char code, boolean color) {
        this.code = code;
        this.color = color;
        this.controlString = "\u00a7" + code;
    }

    public boolean isColor() {
        return this.color;
    }

    public char getCode() {
        return this.code;
    }

    /** Removes every formatting code from a text. */
    public static String getTextWithoutFormattingCodes(String text) {
        return text == null ? null : text.replaceAll("(?i)\u00a7[0-9a-fk-or]", "");
    }

    @Override
    public String toString() {
        return this.controlString;
    }
}
