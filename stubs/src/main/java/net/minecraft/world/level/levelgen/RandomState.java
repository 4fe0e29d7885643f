// Stand-in of Minecraft 1.21.1 (RandomState): plain replacement written from the mod's calls.
package net.minecraft.world.level.levelgen;

/** The world-seeded state generation asks for; the flat generator needs nothing from it but the seed. */
public final class RandomState {
    private final long seed;

    public RandomState(long seed) {
        this.seed = seed;
    }

    public long seed() {
        return seed;
    }
}
