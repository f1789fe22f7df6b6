// Part of the text stand-in: the en_us lang files (assets/prototype and assets/minecraft) read from
// the class path once, and the %s / %N$s argument substitution.
package net.minecraft.network.chat;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import org.jspecify.annotations.Nullable;

/**
 * Lang text comes only from the en_us files on the class path, read once when the class is first
 * used, not from the selected language or resource packs; prototype entries replace minecraft ones
 * of the same key because they are read second.
 */
final class Translations {

    private static final Map<String, String> LANG = load();

    private static Map<String, String> load() {
        Map<String, String> out = new HashMap<>();
        ClassLoader loader = Translations.class.getClassLoader();
        for (String ns : new String[] {"minecraft", "prototype"}) {
            try {
                Enumeration<URL> files = loader.getResources("assets/" + ns + "/lang/en_us.json");
                while (files.hasMoreElements()) {
                    try (Reader r = new InputStreamReader(files.nextElement().openStream(), StandardCharsets.UTF_8)) {
                        for (Map.Entry<String, JsonElement> e : JsonParser.parseReader(r).getAsJsonObject().entrySet()) {
                            out.put(e.getKey(), e.getValue().getAsString());
                        }
                    }
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return out;
    }

    /** the key's text with its arguments; a missing key shows the fallback, else the key */
    static String format(String key, @Nullable String fallback, Object[] args) {
        String pattern = LANG.getOrDefault(key, fallback != null ? fallback : key);
        StringBuilder out = new StringBuilder();
        int next = 0;
        for (int i = 0; i < pattern.length(); i++) {
            char c = pattern.charAt(i);
            if (c != '%' || i + 1 >= pattern.length()) {
                out.append(c);
                continue;
            }
            int end = i + 1;
            while (end < pattern.length() && Character.isDigit(pattern.charAt(end))) end++;
            if (pattern.charAt(i + 1) == '%') {
                out.append('%');
                i++;
            } else if (pattern.charAt(i + 1) == 's') {
                out.append(arg(args, next++));
                i++;
            } else if (end > i + 1 && pattern.startsWith("$s", end)) {
                out.append(arg(args, Integer.parseInt(pattern.substring(i + 1, end)) - 1));
                i = end + 1;
            } else {
                out.append(c);
            }
        }
        return out.toString();
    }

    private static String arg(Object[] args, int index) {
        // An argument index out of range gives an empty string here, whereas Minecraft treats it
        // as a format error and shows the translation unformatted.
        if (index < 0 || index >= args.length) return "";
        Object a = args[index];
        return a instanceof Component c ? c.getString() : String.valueOf(a);
    }
}
