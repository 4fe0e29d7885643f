package com.normebex.dynamicenvironment.world;

import com.normebex.dynamicenvironment.ModTags;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.state.BlockState;

/** Helpers for finding natural terrain. */
public final class Terrain {

  private Terrain() {
  }

  /**
   * The highest natural ground block in this column within {@code range} blocks of
   * {@code aroundY} that has open space above it, or null if there is none or a chunk on the way
   * is not ready.
   */
  public static Integer naturalSurface(ServerLevel level, int x, int z, int aroundY, int range) {
    // Scans from the top down over 2 * range + 1 blocks, so the first match is the highest. Any
    // unready position ends the scan with null, even if a lower block would match.
    for (int y = aroundY + range; y >= aroundY - range; y--) {
      BlockPos pos = new BlockPos(x, y, z);
      if (!Chunks.isReady(level, pos)) {
        return null;
      }
      if (level.getBlockState(pos).is(ModTags.Blocks.NATURAL_GROUND) && isOpenAbove(level, pos.above())) {
        return y;
      }
    }
    return null;
  }

  /** True when this space is air, or a replaceable block without fluid. */
  public static boolean isOpenAbove(ServerLevel level, BlockPos pos) {
    BlockState state = level.getBlockState(pos);
    // The fluid check excludes replaceable blocks such as water.
    return state.isAir() || (state.canBeReplaced() && state.getFluidState().isEmpty());
  }
}
