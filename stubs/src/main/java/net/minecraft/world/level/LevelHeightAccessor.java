// Stand-in of Minecraft 1.21.1 (LevelHeightAccessor): plain replacement written from the mod's calls.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;

/** The vertical extent of a world: blocks live in [min build height, max build height). */
public interface LevelHeightAccessor {
    int getMinBuildHeight();

    /** The number of block layers. */
    int getHeight();

    default int getMaxBuildHeight() {
        return getMinBuildHeight() + getHeight();
    }

    default boolean isOutsideBuildHeight(int y) {
        return y < getMinBuildHeight() || y >= getMaxBuildHeight();
    }

    default boolean isOutsideBuildHeight(BlockPos pos) {
        return isOutsideBuildHeight(pos.getY());
    }
}
