/*
 * Budding tomato stage of the self-sown set, which only stands on ground tagged SELF_SOWN_SOIL.
 * Each of its three overridden growth paths (the neighbour update at AGE 4, growPastMaxAge and
 * bonemeal overflow) places the supplied self-sown vine instead of the parent's own vine.
 */
package com.normebex.dynamicenvironment.compat.farmersdelight;

import com.normebex.dynamicenvironment.ModTags;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

import vectorwing.farmersdelight.common.block.BuddingTomatoBlock;
import vectorwing.farmersdelight.common.block.TomatoBlock;

public class SelfSownBuddingTomatoBlock extends BuddingTomatoBlock {

    /**
     * Resolved with get() only at the moment the vine is placed, so this block can be constructed
     * before the vine block exists.
     */
    private final Supplier<Block> selfSownTomatoVine;

    public SelfSownBuddingTomatoBlock(Supplier<Block> selfSownTomatoVine, BlockBehaviour.Properties properties) {
        super(properties);
        this.selfSownTomatoVine = selfSownTomatoVine;
    }

    @Override
    protected boolean m_6266_(BlockState state, BlockGetter level, BlockPos pos) {
        // Only the tag on the ground state decides; level and pos are not consulted.
        return state.m_204336_(ModTags.Blocks.SELF_SOWN_SOIL);
    }

    @Override
    public BlockState m_7417_(BlockState state, Direction facing, BlockState facingState, LevelAccessor level, BlockPos currentPos, BlockPos facingPos) {
        // Fully budded: turn into the self-sown tomato vine
        if (state.m_61143_(AGE) == 4) {
            level.m_7731_(currentPos, selfSownTomatoVine.get().m_49966_(), 3);
        }
        return !state.m_60710_(level, currentPos) ? Blocks.f_50016_.m_49966_() : state;
    }

    @Override
    public void growPastMaxAge(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        // Natural growth past the last budding age swaps in the default state of the supplied
        // vine.
        level.m_46597_(pos, selfSownTomatoVine.get().m_49966_());
    }

    @Override
    public void m_214148_(ServerLevel level, RandomSource rand, BlockPos pos, BlockState state) {
        int maxAge = this.getMaxAge();
        // The sum is capped at 7 before it is compared with getMaxAge.
        int ageGrowth = Math.min(this.getAge(state) + this.getBonemealAgeIncrease(level), 7);
        if (ageGrowth <= maxAge) {
            level.m_46597_(pos, state.m_61124_(AGE, ageGrowth));
        } else {
            // Growth beyond the budding stage carries over into the vine's age
            int remainingGrowth = ageGrowth - maxAge - 1;
            // The extra 1 makes the first step past maxAge land on vine age 0; for example, with
            // maxAge 4, age 3 and a bonus of 3, ageGrowth is 6 and the vine starts at 6 - 4 - 1 =
            // 1.
            level.m_46597_(pos, selfSownTomatoVine.get().m_49966_().m_61124_(TomatoBlock.VINE_AGE, remainingGrowth));
        }
    }
}
