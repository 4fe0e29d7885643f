// Stand-in of Minecraft 1.21.1 (RandomSource): plain replacement written from the mod's calls.
package net.minecraft.util;

import java.util.Random;

/** A seeded random source: the same seed gives the same sequence. */
public interface RandomSource {
    static RandomSource create(long seed) { return new Seeded(seed); }
    static RandomSource create() { return new Seeded(System.nanoTime() ^ Double.doubleToLongBits(Math.random())); }

    int nextInt(int bound);
    long nextLong();
    boolean nextBoolean();
    float nextFloat();
    double nextDouble();
    double nextGaussian();

    /** A value in [origin, bound). */
    default int nextInt(int origin, int bound) {
        if (origin >= bound) throw new IllegalArgumentException("bound - origin is non positive");
        return origin + nextInt(bound - origin);
    }

    final class Seeded implements RandomSource {
        private final Random random;

        Seeded(long seed) { random = new Random(seed); }

        @Override public int nextInt(int bound) { return random.nextInt(bound); }
        @Override public long nextLong() { return random.nextLong(); }
        @Override public boolean nextBoolean() { return random.nextBoolean(); }
        @Override public float nextFloat() { return random.nextFloat(); }
        @Override public double nextDouble() { return random.nextDouble(); }
        @Override public double nextGaussian() { return random.nextGaussian(); }
    }
}
