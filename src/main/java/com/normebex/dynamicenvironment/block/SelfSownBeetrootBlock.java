package com.normebex.dynamicenvironment.block;

import com.normebex.dynamicenvironment.ModTags;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.BeetrootBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Beetroots that grow only on SELF_SOWN_SOIL, at the self-sown growth speed. The four ages (0-3)
 * and the seed are inherited from BeetrootBlock.
 */
public class SelfSownBeetrootBlock extends BeetrootBlock {
    public SelfSownBeetrootBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected boolean mayPlaceOn(BlockState state, BlockGetter level, BlockPos pos) {
        return state.is(ModTags.Blocks.SELF_SOWN_SOIL);
    }

    @Override
    public void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        // As with vanilla beetroots, one random tick in three is skipped.
        if (random.nextInt(3) != 0) {
            SelfSownWheatBlock.growOnRandomTick(this, state, level, pos, random);
        }
    }
}
