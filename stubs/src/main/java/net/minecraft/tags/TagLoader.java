// Stand-in of Minecraft 1.21.1 (TagLoader): plain replacement written from the mod's calls.
package net.minecraft.tags;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.logging.LogUtils;
import java.io.IOException;
import java.io.InputStream;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import org.slf4j.Logger;

/**
 * Reads the tag files data/&lt;ns&gt;/tags/&lt;block|item|fluid|entity_type&gt;/**.json on the classpath (folders and jars)
 * and gives each registry its tags. Files are applied in classpath order; "replace": true drops what earlier files gave.
 */
public final class TagLoader {
    private static final Logger LOGGER = LogUtils.getLogger();

    private TagLoader() {}

    public static synchronized void loadAll() {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        if (loader == null) loader = TagLoader.class.getClassLoader();
        Map<String, Registry<?>> folders = new LinkedHashMap<>();
        folders.put("block", BuiltInRegistries.BLOCK);
        folders.put("item", BuiltInRegistries.ITEM);
        folders.put("fluid", BuiltInRegistries.FLUID);
        folders.put("entity_type", BuiltInRegistries.ENTITY_TYPE);
        // Only these namespaces and those of registered ids are searched, so tag files under any
        // other namespace go unread; Minecraft reads every namespace its data packs hold.
        Set<String> namespaces = new TreeSet<>(List.of("minecraft", "c", "neoforge"));
        for (Registry<?> registry : folders.values()) registry.keySet().forEach(id -> namespaces.add(id.getNamespace()));
        for (var e : folders.entrySet()) load(loader, namespaces, e.getKey(), e.getValue());
    }

    private static <T> void load(ClassLoader loader, Set<String> namespaces, String folder, Registry<T> registry) {
        Map<ResourceLocation, List<JsonElement>> raw = new LinkedHashMap<>();
        for (String ns : namespaces) {
            String base = "data/" + ns + "/tags/" + folder;
            Set<String> seen = new HashSet<>();
            try {
                for (URL url : Collections.list(loader.getResources(base))) {
                    if (!seen.add(url.toString())) continue;
                    for (var file : list(url, base).entrySet()) {
                        String rel = file.getKey();
                        ResourceLocation id = ResourceLocation.tryBuild(ns, rel.substring(0, rel.length() - ".json".length()));
                        if (id == null) { LOGGER.warn("Skipping tag file with a bad name: {}/{}", base, rel); continue; }
                        JsonObject json;
                        try {
                            json = JsonParser.parseString(file.getValue()).getAsJsonObject();
                        } catch (RuntimeException ex) {
                            LOGGER.warn("Skipping unreadable tag file {}/{}: {}", base, rel, ex.toString());
                            continue;
                        }
                        List<JsonElement> entries = raw.computeIfAbsent(id, k -> new ArrayList<>());
                        if (json.has("replace") && json.get("replace").getAsBoolean()) entries.clear();
                        if (json.has("values")) json.getAsJsonArray("values").forEach(entries::add);
                    }
                }
            } catch (IOException ex) {
                LOGGER.warn("Could not list {}: {}", base, ex.toString());
            }
        }
        Map<ResourceLocation, Set<T>> done = new HashMap<>();
        Map<TagKey<T>, Set<T>> tags = new LinkedHashMap<>();
        for (ResourceLocation id : raw.keySet()) tags.put(TagKey.create(registry.key(), id), resolve(id, raw, registry, done, new HashSet<>()));
        registry.setTags(tags);
    }

    private static <T> Set<T> resolve(ResourceLocation id, Map<ResourceLocation, List<JsonElement>> raw, Registry<T> registry,
                                      Map<ResourceLocation, Set<T>> done, Set<ResourceLocation> visiting) {
        Set<T> known = done.get(id);
        if (known != null) return known;
        Set<T> values = new LinkedHashSet<>();
        if (!visiting.add(id)) {
            LOGGER.warn("Tag {} in {} refers to itself; the loop is cut", id, registry.key().location());
            return values;
        }
        for (JsonElement entry : raw.getOrDefault(id, List.of())) {
            // The "required" field of an object entry is ignored, and a missing entry or tag
            // reference is just skipped, whereas Minecraft fails to load a tag with any missing
            // required reference.
            String ref = entry.isJsonObject() ? entry.getAsJsonObject().get("id").getAsString() : entry.getAsString();
            if (ref.startsWith("#")) {
                ResourceLocation tag = ResourceLocation.tryParse(ref.substring(1));
                if (tag != null && raw.containsKey(tag)) values.addAll(resolve(tag, raw, registry, done, visiting));
            } else {
                T value = registry.get(ResourceLocation.tryParse(ref));
                if (value != null) values.add(value); // an entry naming nothing registered is passed over
            }
        }
        visiting.remove(id);
        done.put(id, values);
        return values;
    }

    /** The .json files under base at url (a folder or a jar), by path relative to base, with their text. */
    private static Map<String, String> list(URL url, String base) throws IOException {
        Map<String, String> files = new TreeMap<>();
        if ("file".equals(url.getProtocol())) {
            Path dir;
            try {
                dir = Path.of(url.toURI());
            } catch (Exception ex) {
                throw new IOException(ex);
            }
            try (Stream<Path> walk = Files.walk(dir)) {
                for (Path p : (Iterable<Path>) walk::iterator) {
                    String rel = dir.relativize(p).toString().replace('\\', '/');
                    if (Files.isRegularFile(p) && rel.endsWith(".json")) files.put(rel, Files.readString(p, StandardCharsets.UTF_8));
                }
            }
        } else if ("jar".equals(url.getProtocol())) {
            JarURLConnection conn = (JarURLConnection) url.openConnection();
            conn.setUseCaches(false);
            try (JarFile jar = conn.getJarFile()) {
                String prefix = base + "/";
                for (JarEntry entry : Collections.list(jar.entries())) {
                    String name = entry.getName();
                    if (entry.isDirectory() || !name.startsWith(prefix) || !name.endsWith(".json")) continue;
                    try (InputStream in = jar.getInputStream(entry)) {
                        files.put(name.substring(prefix.length()), new String(in.readAllBytes(), StandardCharsets.UTF_8));
                    }
                }
            }
        } else {
            LOGGER.warn("Tag folder {} is at an unsupported location: {}", base, url);
        }
        return files;
    }
}
