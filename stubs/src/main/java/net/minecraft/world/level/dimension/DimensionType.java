// Stand-in of Minecraft 1.21.1 (DimensionType): plain replacement written from the mod's calls.
package net.minecraft.world.level.dimension;

/** The fixed facts about a dimension. */
public record DimensionType(boolean hasSkyLight, boolean hasCeiling, int minY, int height) {
    public static final DimensionType OVERWORLD = new DimensionType(true, false, -64, 384);
}
