// Stand-in for Minecraft 1.12.2's net.minecraft.util.text.translation.LanguageMap: the server-side
// table of translations, filled from "key=value" language files.
package net.minecraft.util.text.translation;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class LanguageMap {
    private static final LanguageMap INSTANCE = new LanguageMap();

    private final Map<String, String> languageList = new HashMap<String, String>();

    public LanguageMap() {
        InputStream in = LanguageMap.class.getResourceAsStream("/assets/minecraft/lang/en_us.lang");
        if (in != null) {
            inject(this, in);
        }
    }

    public static LanguageMap getInstance() {
        return INSTANCE;
    }

    /** Adds the entries of a language file (lines "key=value"; blank lines and '#' comments skipped). */
    public static void inject(InputStream in) {
        inject(INSTANCE, in);
    }

    private static void inject(LanguageMap map, InputStream in) {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.isEmpty() || line.charAt(0) == '#') continue;
                int eq = line.indexOf('=');
                if (eq <= 0) continue;
                synchronized (map) {
                    map.languageList.put(line.substring(0, eq), line.substring(eq + 1));
                }
            }
        } catch (IOException e) {
            throw new RuntimeException("could not read a language file", e);
        }
    }

    /** The translation of the key, or the key itself when there is none. */
    public synchronized String translateKey(String key) {
        String value = this.languageList.get(key);
        return value == null ? key : value;
    }

    public synchronized boolean isKeyTranslated(String key) {
        return this.languageList.containsKey(key);
    }
}
