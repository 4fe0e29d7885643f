// Stand-in of Minecraft 1.21.1 (AxeItem): plain replacement written from the mod's calls.
package net.minecraft.world.item;

import java.util.Map;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.state.BlockState;

/** An axe. It strips logs: STRIPPABLES maps each log to its stripped form, keeping the axis. */
public class AxeItem extends Item {
    protected static final Map<Block, Block> STRIPPABLES = Map.of(Blocks.OAK_LOG, Blocks.STRIPPED_OAK_LOG);

    public AxeItem(Item.Properties properties) {
        super(properties);
    }

    /** The stripped form of a log state (same axis), or null when the block does not strip. */
    public static BlockState getAxeStrippingState(BlockState state) {
        Block stripped = STRIPPABLES.get(state.getBlock());
        if (stripped == null) return null;
        BlockState result = stripped.defaultBlockState();
        return state.hasProperty(RotatedPillarBlock.AXIS) ? result.trySetValue(RotatedPillarBlock.AXIS, state.getValue(RotatedPillarBlock.AXIS)) : result;
    }
}
