// Stand-in of Minecraft 1.21.1 (BlockColors): plain replacement written from the mod's calls.
package net.minecraft.client.color.block;

import java.util.IdentityHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/** The tint handler kept per block. */
public class BlockColors {
    private final Map<Block, BlockColor> handlers = new IdentityHashMap<>();

    public void register(BlockColor color, Block... blocks) {
        for (Block block : blocks) {
            handlers.put(block, color);
        }
    }

    /** The registered handler's tint, or -1 when the block has none. */
    public int getColor(BlockState state, BlockGetter level, BlockPos pos, int tintIndex) {
        BlockColor handler = handlers.get(state.getBlock());
        return handler == null ? -1 : handler.getColor(state, level, pos, tintIndex);
    }
}
