/*
 * Checks from the test classpath that the mixin config named in neoforge.mods.toml lists each
 * top-level class of its package exactly once and nothing else. The toml gives the config's file
 * name. The config's JSON gives the package and the mixins and client lists. The package directory
 * holds the compiled classes to compare against. A class counts as touching the client when its
 * bytes contain the text net/minecraft/client/.
 */
package com.normebex.dynamicenvironment;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Stream;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import org.junit.jupiter.api.Test;

/**
 * The mod's resources as the loader reads them. The tags from data/ are shown at work in ReplantingCropsGlassTest
 * (self_sown_soil picks the self-sown crop, quake_breakable breaks glass while reinforced glass stands).
 */
class ResourcesTest {
    private static final ClassLoader LOADER = ResourcesTest.class.getClassLoader();

    @Test
    void mixinConfigNamedByTheModsTomlListsExactlyTheMixinClassesOnTheirSide() throws IOException, URISyntaxException {
        String toml = read("META-INF/neoforge.mods.toml");
        // Takes the first line starting with config and keeps the text between its first pair of
        // double quotes.
        String configName = toml.lines().filter(l -> l.trim().startsWith("config")).findFirst().orElseThrow().split("\"")[1];
        JsonObject config = JsonParser.parseString(read(configName)).getAsJsonObject();
        String pkg = config.get("package").getAsString();

        List<String> common = names(config, "mixins");
        List<String> client = names(config, "client");
        List<String> listed = new ArrayList<>(common);
        listed.addAll(client);
        // A TreeSet drops duplicates, so a smaller size means some name appears twice.
        assertEquals(listed.size(), new TreeSet<>(listed).size(), "a mixin is listed twice: " + listed);

        // Path.of on the resource URI treats the package as a directory on disk, as with compiled
        // test classes.
        Path dir = Path.of(LOADER.getResource(pkg.replace('.', '/')).toURI());
        Set<String> present = new TreeSet<>();
        try (Stream<Path> files = Files.list(dir)) {
            // Names containing $ are nested or anonymous classes compiled next to a mixin and are
            // not listed.
            files.map(p -> p.getFileName().toString()).filter(n -> n.endsWith(".class") && !n.contains("$"))
                    .forEach(n -> present.add(n.substring(0, n.length() - ".class".length())));
        }
        assertEquals(present, new TreeSet<>(listed));

        // A mixin in the common list is applied on a dedicated server too, where client classes don't exist.
        for (String name : common) {
            assertFalse(touchesClient(dir.resolve(name + ".class")), name + " needs the client but is in \"mixins\"");
        }
        for (String name : client) {
            assertTrue(touchesClient(dir.resolve(name + ".class")), name + " is listed as client-only");
        }
    }

    private static List<String> names(JsonObject config, String key) {
        List<String> names = new ArrayList<>();
        // A missing key gives an empty list.
        if (config.has(key)) {
            for (JsonElement e : config.getAsJsonArray(key)) names.add(e.getAsString());
        }
        return names;
    }

    private static boolean touchesClient(Path classFile) throws IOException {
        // ISO_8859_1 maps each byte to one char, so class names in the constant pool can be
        // searched as plain text.
        return new String(Files.readAllBytes(classFile), StandardCharsets.ISO_8859_1).contains("net/minecraft/client/");
    }

    private static String read(String resource) throws IOException {
        try (InputStream in = LOADER.getResourceAsStream(resource)) {
            // getResourceAsStream returns null for a missing resource.
            assertTrue(in != null, resource + " is not on the classpath");
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
