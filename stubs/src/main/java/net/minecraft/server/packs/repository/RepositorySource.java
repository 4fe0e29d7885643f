// Stand-in of Minecraft 1.21.1 (RepositorySource): plain replacement written from the mod's calls.
package net.minecraft.server.packs.repository;

import java.util.function.Consumer;

/** Hands its packs to the given consumer. */
@FunctionalInterface
public interface RepositorySource {
    void loadPacks(Consumer<Pack> onLoad);
}
