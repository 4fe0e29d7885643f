/*
 * Timothy plant that behaves like its parent but may only be placed on blocks tagged
 * SELF_SOWN_SOIL.
 */
package com.normebex.dynamicenvironment.compat.swem;

import com.alaharranhonor.swem.forge.blocks.TimothyPlant;
import com.normebex.dynamicenvironment.ModTags;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

public class SelfSownTimothyBlock extends TimothyPlant {

    public SelfSownTimothyBlock(BlockBehaviour.Properties builder) {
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
