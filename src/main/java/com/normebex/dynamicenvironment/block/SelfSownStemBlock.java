/*
 * Growing melon or pumpkin stem that keeps vanilla stem behaviour, but may be placed and survive
 * only on blocks tagged as self-sown soil.
 */
package com.normebex.dynamicenvironment.block;

import com.normebex.dynamicenvironment.ModTags;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.StemBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

public class SelfSownStemBlock extends StemBlock {
    public SelfSownStemBlock(ResourceKey<Block> fruit, ResourceKey<Block> attachedStem, ResourceKey<Item> seed, BlockBehaviour.Properties properties) {
        super(fruit, attachedStem, seed, properties);
    }

    /**
     * This overrides the inherited ground test, so the self-sown soil tag alone decides which
     * blocks may carry this stem.
     */
    @Override
    protected boolean mayPlaceOn(BlockState state, BlockGetter level, BlockPos pos) {
        return state.is(ModTags.Blocks.SELF_SOWN_SOIL);
    }
}
