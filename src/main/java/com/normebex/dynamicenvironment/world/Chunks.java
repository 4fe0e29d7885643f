package com.normebex.dynamicenvironment.world;

import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

// Loaded-chunk checks: searches, caches and fluid ticks must never touch
// unloaded ground.
public final class Chunks {
    private Chunks() {}

    public static boolean isReady(Level level, BlockPos pos) {
        // Positions above or below the build height are never ready, so callers may pass any Y.
        if (level.isOutsideBuildHeight(pos)) return false;
        return isReady(level, pos.getX(), pos.getZ());
    }

    public static boolean isReady(Level level, int x, int z) {
        // ServerChunkCache.getChunkNow neither loads nor generates a chunk;
        // other levels fall back to hasChunk.
        if (level instanceof ServerLevel server) {
            // Block to chunk coordinate is a floor division by 16. For example, x = -1 maps to
            // chunk -1 and x = 16 to chunk 1.
            return server.getChunkSource().getChunkNow(
                    SectionPos.blockToSectionCoord(x), SectionPos.blockToSectionCoord(z)) != null;
        }
        return level.hasChunk(SectionPos.blockToSectionCoord(x), SectionPos.blockToSectionCoord(z));
    }
}
