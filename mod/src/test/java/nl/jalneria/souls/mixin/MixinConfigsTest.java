/*
 * Checks that the two mixin config resources list exactly the mixin classes found in the build,
 * one config per side. `built` scans the package directories on the class path for top-level class
 * files that carry the Mixin annotation descriptor. `listed` reads a config, checks its fixed
 * header values and loads each named class without initialising it. The test compares the two sets
 * for the common and client sides and rejects the case where both are empty.
 */
package nl.jalneria.souls.mixin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Stream;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.jupiter.api.Test;

class MixinConfigsTest {
    static final ClassLoader LOADER = MixinConfigsTest.class.getClassLoader();
    /** The annotation's descriptor, built at run time so this class's own constants do not hold it. */
    static final String MIXIN = String.join("/", "Lorg", "spongepowered", "asm", "mixin", "Mixin;");

    /** Classes of the package in the build whose class file carries the @Mixin annotation. */
    static Set<String> built(String pkg) throws Exception {
        Set<String> found = new TreeSet<>();
        // A package can sit in several class-path directories, so each one is listed;
        // `Path.of(url.toURI())` expects a directory rather than an entry inside a jar.
        for (URL url : Collections.list(LOADER.getResources(pkg.replace('.', '/')))) {
            try (Stream<Path> files = Files.list(Path.of(url.toURI()))) {
                for (Path f : (Iterable<Path>) files::iterator) {
                    String file = f.getFileName().toString();
                    // Nested classes have file names with "$" and are skipped, so only top-level
                    // classes are counted.
                    if (!file.endsWith(".class") || file.contains("$")) continue;
                    // ISO-8859-1 turns every byte into exactly one char, so the ASCII descriptor
                    // in the constant pool can be found with a plain substring search and no
                    // decoding error.
                    String bytes = new String(Files.readAllBytes(f), StandardCharsets.ISO_8859_1);
                    // Cuts the six characters of ".class", so "FooMixin.class" becomes
                    // "pkg.FooMixin".
                    if (bytes.contains(MIXIN)) found.add(pkg + "." + file.substring(0, file.length() - 6));
                }
            }
        }
        // A TreeSet makes the comparison with the config order-independent and prints mismatches
        // sorted.
        return found;
    }

    /** The classes a config lists, each loaded to show it exists. */
    static Set<String> listed(String config, String pkg, String list) throws Exception {
        try (InputStream in = LOADER.getResourceAsStream(config)) {
            JsonObject json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            assertEquals(pkg, json.get("package").getAsString());
            assertEquals("0.8", json.get("minVersion").getAsString());
            assertEquals(1, json.getAsJsonObject("injectors").get("defaultRequire").getAsInt());
            Set<String> names = new TreeSet<>();
            for (JsonElement e : json.getAsJsonArray(list)) {
                String name = pkg + "." + e.getAsString();
                // `add` returns false for a name already seen, so an entry listed twice fails here
                // instead of vanishing in the set.
                assertTrue(names.add(name), "listed twice: " + name);
                // Loads without running static initialisers; a listed class that does not exist
                // throws ClassNotFoundException.
                Class.forName(name, false, LOADER);
            }
            return names;
        }
    }

    @Test
    void everyBuiltMixinIsListedByItsSideAndEveryListedOneExists() throws Exception {
        Set<String> common = listed("souls.mixins.json", "nl.jalneria.souls.mixin", "mixins");
        Set<String> client = listed("souls.client.mixins.json", "nl.jalneria.souls.client.mixin", "client");
        assertEquals(built("nl.jalneria.souls.mixin"), common);
        assertEquals(built("nl.jalneria.souls.client.mixin"), client);
        // Without this check, an empty scan and an empty config list would still compare equal.
        assertFalse(common.isEmpty() || client.isEmpty());
    }
}
