// Stand-in of Minecraft 1.21.1 (Mth): plain replacement written from the mod's calls.
package net.minecraft.util;

public final class Mth {
    private Mth() {}

    public static final float TWO_PI = (float) (Math.PI * 2);

    public static float clamp(float v, float min, float max) { return v < min ? min : Math.min(v, max); }
    public static float lerp(float t, float from, float to) { return from + t * (to - from); }
}
