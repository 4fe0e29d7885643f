// Stand-in of Minecraft 1.21.1 (FlowingFluid): plain replacement written from the mod's calls.
package net.minecraft.world.level.material;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.LiquidBlockContainer;
import net.minecraft.world.level.block.SugarCaneBlock;
import net.minecraft.world.level.block.state.BlockState;

/**
 * A liquid that flows: a source form and a flowing form (amount 1..8, falling or not). A due tick recomputes a
 * flowing block from its neighbours (it drains when nothing feeds it), then spreads down, else to the sides.
 */
public abstract class FlowingFluid extends Fluid {
    private final FluidState[][] states = new FluidState[9][2];

    protected FlowingFluid() {
        for (int amount = 1; amount <= 8; amount++) {
            states[amount][0] = new FluidState(this, amount, false);
            states[amount][1] = new FluidState(this, amount, true);
        }
    }

    public abstract Fluid getFlowing();

    public abstract Fluid getSource();

    protected abstract boolean canConvertToSource(Level level);

    protected int getDropOff(LevelReader level) { return 1; }

    private FluidState state(int amount, boolean falling) {
        return states[Math.max(1, Math.min(8, amount))][falling ? 1 : 0];
    }

    public FluidState getFlowing(int amount, boolean falling) { return ((FlowingFluid) getFlowing()).state(amount, falling); }

    public FluidState getSource(boolean falling) { return ((FlowingFluid) getSource()).state(8, falling); }

    @Override public FluidState defaultFluidState() { return state(8, false); }

    @Override public boolean isSame(Fluid other) { return other == getSource() || other == getFlowing(); }

    @Override
    protected void tick(Level level, BlockPos pos, FluidState state) {
        if (!state.isSource()) {
            FluidState next = getNewLiquid(level, pos);
            if (next.isEmpty()) {
                state = next;
                level.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
            } else if (!next.equals(state)) {
                state = next;
                level.setBlock(pos, next.createLegacyBlock(), Block.UPDATE_ALL);
                level.scheduleTick(pos, next.getType(), getTickDelay(level));
            }
        }
        spread(level, pos, state);
    }

    /** What a flowing block at {@code pos} should be, from what feeds it. */
    protected FluidState getNewLiquid(Level level, BlockPos pos) {
        int max = 0;
        int sources = 0;
        // Any horizontal neighbour of the same fluid feeds this block here, unlike Minecraft,
        // which also checks that the block shapes between the two blocks let the fluid pass.
        for (Direction d : Direction.Plane.HORIZONTAL) {
            FluidState side = level.getFluidState(pos.relative(d));
            if (isSame(side.getType())) {
                if (side.isSource()) sources++;
                max = Math.max(max, side.getAmount());
            }
        }
        if (sources >= 2 && canConvertToSource(level)) {
            BlockState below = level.getBlockState(pos.below());
            FluidState belowFluid = below.getFluidState();
            if (below.isSolid() || (isSame(belowFluid.getType()) && belowFluid.isSource())) return getSource(false);
        }
        if (isSame(level.getFluidState(pos.above()).getType())) return getFlowing(8, true);
        int amount = max - getDropOff(level);
        return amount <= 0 ? Fluids.EMPTY.defaultFluidState() : getFlowing(amount, false);
    }

    protected void spread(Level level, BlockPos pos, FluidState state) {
        if (state.isEmpty()) return;
        BlockPos below = pos.below();
        BlockState belowState = level.getBlockState(below);
        if (canHold(belowState) && !belowState.getFluidState().isSource()) {
            spreadTo(level, below, belowState, getFlowing(8, true));
            if (state.isSource() && countSourcesAround(level, pos) >= 3) spreadToSides(level, pos, state);
        } else if (state.isSource() || !isSame(belowState.getFluidState().getType())) {
            spreadToSides(level, pos, state);
        }
    }

    private int countSourcesAround(Level level, BlockPos pos) {
        int n = 0;
        for (Direction d : Direction.Plane.HORIZONTAL) {
            FluidState f = level.getFluidState(pos.relative(d));
            if (isSame(f.getType()) && f.isSource()) n++;
        }
        return n;
    }

    private void spreadToSides(Level level, BlockPos pos, FluidState state) {
        int amount = state.isFalling() ? 7 : state.getAmount() - getDropOff(level);
        if (amount <= 0) return;
        FluidState side = getFlowing(amount, false);
        // Every side that can hold the liquid gets it here, unlike Minecraft, which sends flowing
        // water only toward the sides nearest a drop within a few blocks.
        for (Direction d : Direction.Plane.HORIZONTAL) {
            BlockPos next = pos.relative(d);
            BlockState there = level.getBlockState(next);
            if (canHold(there)) spreadTo(level, next, there, side);
        }
    }

    /** Whether this liquid may occupy a block holding {@code state} (air, itself, or something it washes away). */
    private boolean canHold(BlockState state) {
        FluidState f = state.getFluidState();
        if (!f.isEmpty()) return isSame(f.getType()) && state.getBlock() instanceof LiquidBlock;
        if (state.isAir()) return true;
        Block block = state.getBlock();
        // A block that can take a liquid inside it is always refused here, unlike Minecraft, which
        // lets such blocks become waterlogged.
        return !state.blocksMotion() && !(block instanceof SugarCaneBlock) && !(block instanceof LiquidBlockContainer);
    }

    private void spreadTo(Level level, BlockPos pos, BlockState there, FluidState fluid) {
        FluidState existing = there.getFluidState();
        if (!existing.isEmpty()) {
            if (existing.isSource()) return;
            boolean stronger = fluid.getAmount() > existing.getAmount() || (fluid.isFalling() && !existing.isFalling());
            if (!stronger) return;
        } else if (!there.isAir()) {
            level.destroyBlock(pos, true);
        }
        level.setBlock(pos, fluid.createLegacyBlock(), Block.UPDATE_ALL);
        level.scheduleTick(pos, fluid.getType(), getTickDelay(level));
    }
}
