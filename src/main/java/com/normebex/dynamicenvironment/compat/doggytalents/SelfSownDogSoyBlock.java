package com.normebex.dynamicenvironment.compat.doggytalents;

import com.normebex.dynamicenvironment.ModTags;

import doggytalents.common.block.crops.SoyCropBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Soy crop that can grow on any block in the self-sown soil tag.
 */
public class SelfSownDogSoyBlock extends SoyCropBlock {
    /**
     * Placement is decided by tag membership alone; level and position are not consulted.
     */
    @Override
    protected boolean m_6266_(BlockState state, BlockGetter level, BlockPos pos) {
        return state.m_204336_(ModTags.Blocks.SELF_SOWN_SOIL);
    }
}
