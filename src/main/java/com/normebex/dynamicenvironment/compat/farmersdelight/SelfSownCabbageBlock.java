/*
 * Cabbage crop that behaves like its parent but may only be placed on blocks tagged
 * SELF_SOWN_SOIL.
 */
package com.normebex.dynamicenvironment.compat.farmersdelight;

import com.normebex.dynamicenvironment.ModTags;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

import vectorwing.farmersdelight.common.block.CabbageBlock;

public class SelfSownCabbageBlock extends CabbageBlock {

    public SelfSownCabbageBlock(BlockBehaviour.Properties builder) {
        super(builder);
    }

    /**
     * The decision rests only on the ground state's tag; level and pos are ignored.
     */
    @Override
    protected boolean m_6266_(BlockState state, BlockGetter level, BlockPos pos) {
        return state.m_204336_(ModTags.Blocks.SELF_SOWN_SOIL);
    }
}
