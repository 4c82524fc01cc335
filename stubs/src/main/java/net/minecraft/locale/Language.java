// Stand-in for Minecraft's Language: en_us translations gathered from every assets/*/lang/en_us.json.
package net.minecraft.locale;

import java.io.IOException;
import java.io.InputStream;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.jar.JarFile;
import java.util.stream.Stream;

public final class Language {
    private static Language instance;
    private final Map<String, String> table = new HashMap<>();

    public static synchronized Language getInstance() {
        if (instance == null) {
            instance = new Language();
            instance.load();
        }
        return instance;
    }

    public String getOrDefault(String key) {
        return getOrDefault(key, key);
    }

    public String getOrDefault(String key, String fallback) {
        return table.getOrDefault(key, fallback);
    }

    private void load() {
        try {
            for (URL url : Collections.list(Language.class.getClassLoader().getResources("assets"))) {
                if (url.getProtocol().equals("jar")) {
                    JarFile jar = ((JarURLConnection) url.openConnection()).getJarFile();
                    for (var e : Collections.list(jar.entries())) {
                        if (e.getName().matches("assets/[^/]+/lang/en_us\\.json")) {
                            read(jar.getInputStream(e));
                        }
                    }
                } else if (url.getProtocol().equals("file")) {
                    try (Stream<Path> dirs = Files.list(Path.of(url.toURI()))) {
                        for (Path p : dirs.map(d -> d.resolve("lang/en_us.json")).filter(Files::isRegularFile).toList()) {
                            read(Files.newInputStream(p));
                        }
                    }
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("Cannot load translations", e);
        }
    }

    /**
     * This stub pairs quoted strings by order, first a key and then its value, instead of parsing
     * JSON as Minecraft does, so a number, object or array among the values would shift every
     * later pairing.
     */
    private void read(InputStream in) throws IOException {
        String s;
        try (in) {
            s = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        String pendingKey = null;
        for (int i = s.indexOf('"'); i >= 0; i = s.indexOf('"', i + 1)) {
            StringBuilder sb = new StringBuilder();
            for (i++; s.charAt(i) != '"'; i++) {
                char c = s.charAt(i);
                if (c == '\\') {
                    c = s.charAt(++i);
                    switch (c) {
                        case 'n' -> c = '\n';
                        case 't' -> c = '\t';
                        case 'u' -> {
                            c = (char) Integer.parseInt(s.substring(i + 1, i + 5), 16);
                            i += 4;
                        }
                        // Other escapes keep their letter, so \" gives a quote but \r gives r,
                        // where JSON decoding gives a carriage return.
                        default -> { }
                    }
                }
                sb.append(c);
            }
            if (pendingKey == null) {
                pendingKey = sb.toString();
            } else {
                table.put(pendingKey, sb.toString());
                pendingKey = null;
            }
        }
    }
}
