// Stand-in of NeoForge 21.1 (ModList): plain replacement written from the mod's calls.
package net.neoforged.fml;

import java.nio.file.Path;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.neoforged.neoforgespi.language.IModFileInfo;
import net.neoforged.neoforgespi.locating.IModFile;

/** Which mods are present; the host tells it, and where a mod's files live. */
public final class ModList {
    private static final ModList INSTANCE = new ModList();

    private final Set<String> loaded = new HashSet<>();
    private final Map<String, Path> roots = new HashMap<>();

    private ModList() {}

    public static ModList get() {
        return INSTANCE;
    }

    public boolean isLoaded(String modId) {
        return loaded.contains(modId);
    }

    /** Host: marks a mod as present or absent. */
    public static void setLoaded(String modId, boolean isLoaded) {
        if (isLoaded) INSTANCE.loaded.add(modId);
        else INSTANCE.loaded.remove(modId);
    }

    /** Host: a present mod whose files sit under {@code root} (a classpath root folder). */
    public void addMod(String modId, Path root) {
        loaded.add(modId);
        roots.put(modId, root);
    }

    /** The mod's file, or null when the mod has no known root. */
    public IModFileInfo getModFileById(String modId) {
        Path root = roots.get(modId);
        if (root == null) return null;
        IModFile file = parts -> {
            Path path = root;
            for (String part : parts) path = path.resolve(part);
            return path;
        };
        return () -> file;
    }
}
