package com.normebex.dynamicenvironment.block;

import com.normebex.dynamicenvironment.ModTags;
import com.normebex.dynamicenvironment.world.Chunks;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Wheat that grows only on SELF_SOWN_SOIL. It also holds the growth rule every self-sown crop
 * shares: no farmland to tend them, so how fast they grow depends on the water, sky and rain
 * around them.
 */
public class SelfSownWheatBlock extends CropBlock {
    /** Light level a crop needs to grow, the same as for vanilla crops. */
    private static final int MIN_GROWTH_LIGHT = 9;
    /** How far around the soil water still helps, the reach at which farmland stays moist. */
    private static final int WATER_REACH = 4;

    public SelfSownWheatBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected boolean mayPlaceOn(BlockState state, BlockGetter level, BlockPos pos) {
        return state.is(ModTags.Blocks.SELF_SOWN_SOIL);
    }

    @Override
    public void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        growOnRandomTick(this, state, level, pos, random);
    }

    /**
     * The growth speed of a self-sown crop at pos, from 1 to 5, used where vanilla crops use the
     * speed their farmland gives them. Wild ground alone gives 1; water within WATER_REACH of the
     * soil adds 2, open sky adds 1, and rain falling on the crop adds 1 more. Never 0, since callers
     * divide by it.
     */
    public static float growthSpeed(BlockState state, ServerLevel level, BlockPos pos) {
        float speed = 1.0F;
        if (hasWaterNearby(level, pos.below())) {
            speed += 2.0F;
        }
        if (level.canSeeSky(pos)) {
            speed += 1.0F;
            // Rain only reaches a crop under the open sky.
            if (level.isRaining()) {
                speed += 1.0F;
            }
        }
        return speed;
    }

    /**
     * One random tick of a self-sown crop: with enough light it grows one age, with a chance of 1
     * in (int) (25 / speed) + 1. For example, speed 5 gives 1 in 6 and speed 1 gives 1 in 26.
     */
    static void growOnRandomTick(CropBlock crop, BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        if (level.getRawBrightness(pos, 0) < MIN_GROWTH_LIGHT) {
            return;
        }
        int age = crop.getAge(state);
        if (age >= crop.getMaxAge()) {
            return;
        }
        float speed = growthSpeed(state, level, pos);
        if (random.nextInt((int) (25.0F / speed) + 1) == 0) {
            level.setBlock(pos, crop.getStateForAge(age + 1), Block.UPDATE_CLIENTS);
        }
    }

    /**
     * Whether water lies within WATER_REACH of the soil horizontally, at the soil's height or one
     * above it. Columns in chunks that are not loaded are skipped.
     */
    private static boolean hasWaterNearby(ServerLevel level, BlockPos soil) {
        BlockPos from = soil.offset(-WATER_REACH, 0, -WATER_REACH);
        BlockPos to = soil.offset(WATER_REACH, 1, WATER_REACH);
        for (BlockPos near : BlockPos.betweenClosed(from, to)) {
            if (Chunks.isReady(level, near) && level.getFluidState(near).is(FluidTags.WATER)) {
                return true;
            }
        }
        return false;
    }
}
