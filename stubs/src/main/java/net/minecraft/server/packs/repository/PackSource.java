// Stand-in of Minecraft 1.21.1 (PackSource): plain replacement written from the mod's calls.
package net.minecraft.server.packs.repository;

/** Where a pack comes from. */
public final class PackSource {
    public static final PackSource DEFAULT = new PackSource("default");
    public static final PackSource BUILT_IN = new PackSource("built_in");

    private final String name;

    private PackSource(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
