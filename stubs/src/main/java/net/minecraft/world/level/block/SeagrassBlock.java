// Stand-in of Minecraft 1.21.1 (SeagrassBlock): plain replacement written from the mod's calls.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;

/** Seagrass: an underwater plant on a sturdy floor; it holds a water source and can only be put into one. */
public class SeagrassBlock extends BushBlock implements LiquidBlockContainer {
    public SeagrassBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected boolean mayPlaceOn(BlockState state, BlockGetter level, BlockPos pos) {
        return state.isFaceSturdy(level, pos, Direction.UP);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        FluidState here = context.getLevel().getFluidState(context.getClickedPos());
        return here.is(Fluids.WATER) ? defaultBlockState() : null;
    }

    @Override
    protected FluidState getFluidState(BlockState state) { return Fluids.WATER.getSource(false); }
}
