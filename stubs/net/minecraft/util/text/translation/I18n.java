// Stand-in for Minecraft 1.12.2's net.minecraft.util.text.translation.I18n: server-side translation
// through the LanguageMap.
package net.minecraft.util.text.translation;

import java.util.IllegalFormatException;
import java.util.Locale;

public class I18n {
    private I18n() {
    }

    /** translateToLocal */
    public static String func_74838_a(String key) {
        return LanguageMap.getInstance().translateKey(key);
    }

    /** translateToLocalFormatted */
    public static String func_74837_a(String key, Object... args) {
        String pattern = LanguageMap.getInstance().translateKey(key);
        try {
            return String.format(Locale.ROOT, pattern, args);
        } catch (IllegalFormatException e) {
            // A pattern that does not fit its arguments comes back as is in this stub, whereas
            // Minecraft's LanguageMap returns it prefixed with "Format error: ".
            return pattern;
        }
    }

    public static boolean canTranslate(String key) {
        return LanguageMap.getInstance().isKeyTranslated(key);
    }
}
