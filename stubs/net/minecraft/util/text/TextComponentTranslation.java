// Stand-in for Minecraft 1.12.2's net.minecraft.util.text.TextComponentTranslation: a text given by a
// translation key and format arguments, translated through the loaded language files when read.
package net.minecraft.util.text;

import java.util.IllegalFormatException;
import java.util.Locale;

import net.minecraft.util.text.translation.I18n;

public class TextComponentTranslation extends TextComponentBase {
    private final String key;
    private final Object[] formatArgs;

    public TextComponentTranslation(String translationKey, Object... args) {
        this.key = translationKey;
        this.formatArgs = args;
    }

    public String getKey() {
        return this.key;
    }

    public Object[] getFormatArgs() {
        return this.formatArgs;
    }

    @Override
    public String getUnformattedComponentText() {
        String pattern = I18n.func_74838_a(this.key);
        Object[] args = new Object[this.formatArgs.length];
        for (int i = 0; i < args.length; i++) {
            Object arg = this.formatArgs[i];
            args[i] = arg instanceof ITextComponent ? ((ITextComponent) arg).getUnformattedText() : String.valueOf(arg);
        }
        try {
            // String.format runs on stringified arguments, so a specifier such as %d fails and the
            // raw pattern is returned, while Minecraft parses only %s, %n$s and %% itself.
            return String.format(Locale.ROOT, pattern, args);
        } catch (IllegalFormatException e) {
            return pattern;
        }
    }

    @Override
    public TextComponentTranslation createCopy() {
        Object[] args = new Object[this.formatArgs.length];
        for (int i = 0; i < args.length; i++) {
            Object arg = this.formatArgs[i];
            args[i] = arg instanceof ITextComponent ? ((ITextComponent) arg).createCopy() : arg;
        }
        TextComponentTranslation copy = new TextComponentTranslation(this.key, args);
        this.copyInto(copy);
        return copy;
    }
}
