package com.normebex.dynamicenvironment.block;

import com.normebex.dynamicenvironment.ModTags;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.TorchflowerCropBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Torchflower crop that grows only on SELF_SOWN_SOIL, at the self-sown growth speed. Its ages, its
 * last step into a torchflower and its seed are inherited from TorchflowerCropBlock.
 */
public class SelfSownTorchflowerCropBlock extends TorchflowerCropBlock {
    public SelfSownTorchflowerCropBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected boolean mayPlaceOn(BlockState state, BlockGetter level, BlockPos pos) {
        return state.is(ModTags.Blocks.SELF_SOWN_SOIL);
    }

    @Override
    public void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        // As with the vanilla crop, one random tick in three is skipped.
        if (random.nextInt(3) != 0) {
            SelfSownWheatBlock.growOnRandomTick(this, state, level, pos, random);
        }
    }
}
