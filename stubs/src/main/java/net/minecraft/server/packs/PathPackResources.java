// Stand-in of Minecraft 1.21.1 (PathPackResources): plain replacement written from the mod's calls.
package net.minecraft.server.packs;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.server.packs.repository.Pack;

/** A pack whose files lie in a folder. */
public class PathPackResources {
    private final PackLocationInfo location;
    private final Path root;

    public PathPackResources(PackLocationInfo location, Path root) {
        this.location = location;
        this.root = root;
    }

    public PackLocationInfo location() {
        return location;
    }

    public String packId() {
        return location.id();
    }

    public Path getRoot() {
        return root;
    }

    /** A file of the pack at the top level (e.g. pack.mcmeta), or null when absent. */
    public Path getRootResource(String... parts) {
        Path path = root;
        for (String part : parts) path = path.resolve(part);
        return Files.exists(path) ? path : null;
    }

    /** Opens the pack in a given folder. */
    public record PathResourcesSupplier(Path root) implements Pack.ResourcesSupplier {
        @Override
        public PathPackResources openPrimary(PackLocationInfo location) {
            return new PathPackResources(location, root);
        }
    }
}
