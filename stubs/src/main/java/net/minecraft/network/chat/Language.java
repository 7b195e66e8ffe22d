/* Stand-in for Minecraft's language table, written from the mod's calls. */
package net.minecraft.network.chat;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/** en_us.json of every mod on the classpath; an unknown key prints as itself. */
final class Language {
    private static Map<String, String> table;

    private Language() {}

    static synchronized Map<String, String> table() {
        if (table == null) {
            table = new HashMap<>();
            try {
                Enumeration<URL> roots = Language.class.getClassLoader().getResources("assets");
                while (roots.hasMoreElements()) {
                    URL root = roots.nextElement();
                    // Only directories on the classpath are read, so lang files inside jars are
                    // skipped; Minecraft reads every language from all resource packs, jars
                    // included.
                    if (!"file".equals(root.getProtocol())) continue;
                    java.io.File[] mods = new java.io.File(root.toURI()).listFiles();
                    if (mods == null) continue;
                    for (java.io.File mod : mods) {
                        java.io.File f = new java.io.File(mod, "lang/en_us.json");
                        if (!f.isFile()) continue;
                        try (Reader r = new InputStreamReader(new java.io.FileInputStream(f), StandardCharsets.UTF_8)) {
                            JsonObject o = JsonParser.parseReader(r).getAsJsonObject();
                            o.entrySet().forEach(e -> table.put(e.getKey(), e.getValue().getAsString()));
                        }
                    }
                }
            } catch (Exception e) {
                throw new IllegalStateException("lang files unreadable", e);
            }
        }
        return table;
    }

    static String format(String key, Object... args) {
        String pattern = table().getOrDefault(key, key);
        Object[] plain = new Object[args.length];
        for (int i = 0; i < args.length; i++) plain[i] = args[i] instanceof Component c ? c.getString() : args[i];
        try {
            return args.length == 0 ? pattern : String.format(pattern, plain);
        } catch (java.util.IllegalFormatException e) {
            return pattern;
        }
    }
}
