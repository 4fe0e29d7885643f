// Stand-in of Minecraft 1.21.1 (LiquidBlock): plain replacement written from the mod's calls.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.material.FlowingFluid;
import net.minecraft.world.level.material.FluidState;

/**
 * The block a liquid sits in. LEVEL 0 is a source, 1..7 flowing (fluid amount 8 - level), 8..15 falling (amount 8).
 * Placing it, or a change beside it, schedules a fluid tick so the liquid flows or drains.
 */
public class LiquidBlock extends Block {
    public static final IntegerProperty LEVEL = BlockStateProperties.LEVEL;

    protected final FlowingFluid fluid;

    public LiquidBlock(FlowingFluid fluid, BlockBehaviour.Properties properties) {
        super(properties);
        this.fluid = fluid;
        registerDefaultState(stateDefinition.any().setValue(LEVEL, 0));
    }

    public FlowingFluid getFluid() { return fluid; }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) { builder.add(LEVEL); }

    @Override
    protected FluidState getFluidState(BlockState state) {
        int level = state.getValue(LEVEL);
        if (level == 0) return fluid.getSource(false);
        return level >= 8 ? fluid.getFlowing(8, true) : fluid.getFlowing(8 - level, false);
    }

    @Override
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
        FluidState f = state.getFluidState();
        // Minecraft first may turn lava into obsidian, cobblestone or basalt by its neighbours and
        // then skips the tick; this stub always schedules.
        level.scheduleTick(pos, f.getType(), f.getType().getTickDelay(level));
    }

    @Override
    protected BlockState updateShape(BlockState state, Direction direction, BlockState neighbor, LevelAccessor level,
                                     BlockPos pos, BlockPos neighborPos) {
        FluidState f = state.getFluidState();
        // Minecraft schedules only when this or the neighbour's fluid is a source; this stub
        // schedules on every change.
        level.scheduleTick(pos, f.getType(), f.getType().getTickDelay(level));
        return state;
    }

    @Override protected boolean isFullBlock(BlockState state) { return false; }
    @Override protected boolean blocksMotion(BlockState state) { return false; }
}
