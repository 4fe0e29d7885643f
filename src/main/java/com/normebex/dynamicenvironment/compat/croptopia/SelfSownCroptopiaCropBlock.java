/*
 * A Croptopia crop block whose soil check is replaced by a single block-tag test, so the blocks it
 * accepts are set by data rather than code.
 */
package com.normebex.dynamicenvironment.compat.croptopia;

import com.epherical.croptopia.blocks.CroptopiaCropBlock;
import com.normebex.dynamicenvironment.ModTags;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Croptopia crop that can grow on any block in the self-sown Croptopia soil tag.
 */
public class SelfSownCroptopiaCropBlock extends CroptopiaCropBlock {
    public SelfSownCroptopiaCropBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    /**
     * Level and position are ignored; only the state's membership in SELF_SOWN_CROPTOPIA_SOIL
     * decides the result.
     */
    @Override
    protected boolean m_6266_(BlockState state, BlockGetter level, BlockPos pos) {
        return state.m_204336_(ModTags.Blocks.SELF_SOWN_CROPTOPIA_SOIL);
    }
}
