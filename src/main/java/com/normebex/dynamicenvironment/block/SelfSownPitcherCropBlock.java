/*
 * Two-block pitcher crop that may grow only on self-sown soil and spreads growth over both halves.
 * Random ticks and bone meal both go through grow, which raises the age of the lower half. From
 * age 3 onward, grow also places or refreshes an upper half of the same age. A lower half survives
 * only with soil, enough light and, once aged 3 or 4, its upper half above. Bone meal may hit
 * either half, but it is always resolved to the lower half first.
 */
package com.normebex.dynamicenvironment.block;

import com.normebex.dynamicenvironment.ModTags;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.PitcherCropBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.neoforged.neoforge.common.util.TriState;

public class SelfSownPitcherCropBlock extends PitcherCropBlock {
    public SelfSownPitcherCropBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected boolean mayPlaceOn(BlockState state, BlockGetter level, BlockPos pos) {
        return state.is(ModTags.Blocks.SELF_SOWN_SOIL);
    }

    @Override
    public boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        // The upper half keeps the inherited survival rule; only the lower half is checked against
        // soil here.
        if (!isLower(state)) {
            return super.canSurvive(state, level, pos);
        }
        BlockPos below = pos.below();
        boolean isSoil;
        // While this block is placed, the soil below decides first through canSustainPlant, and a
        // default answer falls back to the tag check. A state of another block is judged by the
        // tag alone.
        if (state.getBlock() == this) {
            TriState soil = level.getBlockState(below).canSustainPlant(level, below, Direction.UP, state);
            isSoil = soil.isDefault() ? this.mayPlaceOn(level.getBlockState(below), level, below) : soil.isTrue();
        } else {
            isSoil = this.mayPlaceOn(level.getBlockState(below), level, below);
        }
        // Ages 0 to 2 fit in one block. At age 3 or 4 the lower half also needs its upper half
        // directly above.
        return isSoil && sufficientLight(level, pos) && (
            state.getValue(PitcherCropBlock.AGE) < 3
                || isUpper(level.getBlockState(pos.above()))
        );
    }

    @Override
    public void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        float speed = SelfSownWheatBlock.growthSpeed(state, level, pos);
        // The speed divides a base of 25. A speed of 1 gives nextInt(26), a 1 in 26 chance per
        // tick; a speed of 5 gives nextInt(6).
        if (random.nextInt((int) (25.0F / speed) + 1) == 0) {
            grow(level, state, pos, 1);
        }
    }

    @Override
    public boolean isValidBonemealTarget(LevelReader level, BlockPos pos, BlockState state) {
        // The lower position is null when an upper half has no lower half of this block beneath
        // it, so bone meal is refused.
        BlockPos lowerPos = getLowerHalfPos(level, pos, state);
        if (lowerPos == null) {
            return false;
        }
        BlockState lower = level.getBlockState(lowerPos);
        // This asks whether one more stage could grow. For example, a lower half at age 2 moves to
        // age 3 and so needs room above.
        return this.canGrow(level, lowerPos, lower, lower.getValue(PitcherCropBlock.AGE) + 1);
    }

    @Override
    public void performBonemeal(ServerLevel level, RandomSource random, BlockPos pos, BlockState state) {
        BlockPos lowerPos = getLowerHalfPos(level, pos, state);
        if (lowerPos != null) {
            this.grow(level, level.getBlockState(lowerPos), lowerPos, 1);
        }
    }

    @Override
    public ItemStack getCloneItemStack(LevelReader level, BlockPos pos, BlockState state) {
        // Pick-block on this crop yields the vanilla pitcher pod.
        return new ItemStack(Items.PITCHER_POD);
    }

    private void grow(ServerLevel level, BlockState state, BlockPos pos, int amount) {
        // The new age is capped at 4. At age 4, adding 1 stays 4, and canGrow then refuses because
        // the current age is already 4.
        int age = Math.min(state.getValue(PitcherCropBlock.AGE) + amount, 4);
        if (this.canGrow(level, pos, state, age)) {
            level.setBlock(pos, state.setValue(PitcherCropBlock.AGE, age), Block.UPDATE_CLIENTS);
            // Ages 3 and 4 span two blocks, so the upper half is written with the same age. Its
            // waterlogging is copied from the lower position.
            if (age >= 3) {
                BlockPos above = pos.above();
                level.setBlock(
                    above,
                    copyWaterloggedFrom(
                        level,
                        pos,
                        this.defaultBlockState()
                            .setValue(PitcherCropBlock.AGE, age)
                            .setValue(PitcherCropBlock.HALF, DoubleBlockHalf.UPPER)
                    ),
                    Block.UPDATE_ALL | Block.UPDATE_CLIENTS
                );
            }
        }
    }

    private boolean canGrow(LevelReader level, BlockPos pos, BlockState state, int newAge) {
        // A crop grows only below age 4 and with enough light. Reaching age 3 or more also needs
        // free space above.
        return state.getValue(PitcherCropBlock.AGE) < 4
            && sufficientLight(level, pos)
            && (newAge < 3 || this.canGrowInto(level, pos.above()));
    }

    private boolean canGrowInto(LevelReader level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        // An existing upper half of this block counts as free space, so it can be overwritten with
        // the new age.
        return state.isAir() || state.is(this);
    }

    private BlockPos getLowerHalfPos(LevelReader level, BlockPos pos, BlockState state) {
        if (isLower(state)) {
            return pos;
        }
        BlockPos below = pos.below();
        return isLower(level.getBlockState(below)) ? below : null;
    }

    /**
     * Checking the block first keeps getValue away from states that lack the HALF property.
     */
    private boolean isLower(BlockState state) {
        return state.is(this) && state.getValue(PitcherCropBlock.HALF) == DoubleBlockHalf.LOWER;
    }

    private boolean isUpper(BlockState state) {
        return state.is(this) && state.getValue(PitcherCropBlock.HALF) == DoubleBlockHalf.UPPER;
    }

    /**
     * The raw brightness ignores sky darkening. A light level of 8 or more is enough, and so is an
     * open view of the sky.
     */
    private static boolean sufficientLight(LevelReader level, BlockPos pos) {
        return level.getRawBrightness(pos, 0) >= 8 || level.canSeeSky(pos);
    }
}
