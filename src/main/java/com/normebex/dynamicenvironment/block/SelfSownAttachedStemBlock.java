/*
 * Attached melon or pumpkin stem that keeps all vanilla attached-stem behaviour, except that it
 * may stand only on blocks in the self-sown soil tag.
 */
package com.normebex.dynamicenvironment.block;

import com.normebex.dynamicenvironment.ModTags;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.AttachedStemBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

public class SelfSownAttachedStemBlock extends AttachedStemBlock {
    public SelfSownAttachedStemBlock(ResourceKey<Block> stem, ResourceKey<Block> fruit, ResourceKey<Item> seed, BlockBehaviour.Properties properties) {
        super(stem, fruit, seed, properties);
    }

    /**
     * This replaces the inherited soil test; a block qualifies as ground only if it carries the
     * self-sown soil tag.
     */
    @Override
    protected boolean mayPlaceOn(BlockState state, BlockGetter level, BlockPos pos) {
        return state.is(ModTags.Blocks.SELF_SOWN_SOIL);
    }
}
