// Stand-in of Minecraft 1.21.1 (Heightmap): plain replacement written from the mod's calls.
package net.minecraft.world.level.levelgen;

import java.util.function.Predicate;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;

/** One chunk's column heights for one type: the y just above the top block that counts, or the chunk's min y. */
public final class Heightmap {
    public enum Types {
        WORLD_SURFACE_WG(Heightmap::notAir),
        WORLD_SURFACE(Heightmap::notAir),
        OCEAN_FLOOR_WG(BlockState::blocksMotion),
        OCEAN_FLOOR(BlockState::blocksMotion),
        MOTION_BLOCKING(Heightmap::motionBlocking),
        MOTION_BLOCKING_NO_LEAVES(s -> motionBlocking(s) && !(s.getBlock() instanceof LeavesBlock));

        private final Predicate<BlockState> counts;

        Types(Predicate<BlockState> counts) {
            this.counts = counts;
        }

        /** Whether a block of this state counts for this heightmap. */
        public Predicate<BlockState> isOpaque() {
            return counts;
        }
    }

    private static boolean notAir(BlockState state) {
        return !state.isAir();
    }

    private static boolean motionBlocking(BlockState state) {
        return state.blocksMotion() || !state.getFluidState().isEmpty();
    }

    private final Types type;
    private final int minY;
    private final int[] heights = new int[256];

    public Heightmap(Types type, int minY) {
        this.type = type;
        this.minY = minY;
        java.util.Arrays.fill(heights, minY);
    }

    /** The y above the top counting block of the column (local x and z in 0..15). */
    public int getFirstAvailable(int x, int z) {
        return heights[(z & 15) << 4 | (x & 15)];
    }

    /** Keeps the column right after {@code state} was stored at local (x, y, z) of {@code chunk}. */
    public void update(LevelChunk chunk, int x, int y, int z, BlockState state) {
        int i = (z & 15) << 4 | (x & 15);
        int top = heights[i];
        if (type.counts.test(state)) {
            if (y >= top) heights[i] = y + 1;
        } else if (y == top - 1) {
            int h = y - 1;
            while (h >= minY && !type.counts.test(chunk.getBlockState(x, h, z))) h--;
            heights[i] = h + 1;
        }
    }
}
