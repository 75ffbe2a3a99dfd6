// Stand-in of Minecraft 1.20.1 (host): a plain replacement so the mod runs here; not the real code.
package net.minecraft.locale;

import com.google.gson.JsonElement;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

/** The en_us translations read from the flat JSON lang files found on the classpath. */
public final class Language {
    private static final String[] FILES = {
        "assets/minecraft/lang/en_us.json", "assets/sbwdroneconfig/lang/en_us.json", "assets/superbwarfare/lang/en_us.json"};
    private static Language instance;
    private final Map<String, String> entries = new HashMap<>();

    private Language() {
        try {
            for (String file : FILES) {
                Enumeration<URL> urls = Language.class.getClassLoader().getResources(file);
                while (urls.hasMoreElements()) {
                    try (Reader reader = new InputStreamReader(urls.nextElement().openStream(), StandardCharsets.UTF_8)) {
                        for (Map.Entry<String, JsonElement> e : new Gson().fromJson(reader, JsonObject.class).entrySet()) {
                            entries.put(e.getKey(), e.getValue().getAsString());
                        }
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static synchronized Language m_128107_() {
        if (instance == null) instance = new Language();
        return instance;
    }

    /** The translation of key, or the key itself when there is none. */
    public String m_6834_(String key) { return entries.getOrDefault(key, key); }
}
