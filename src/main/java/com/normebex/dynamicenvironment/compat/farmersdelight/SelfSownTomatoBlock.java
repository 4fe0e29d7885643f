/*
 * Tomato vine that differs from its parent in two respects: its ground must carry the
 * SELF_SOWN_SOIL tag, and no block above counts as climbable.
 */
package com.normebex.dynamicenvironment.compat.farmersdelight;

import com.normebex.dynamicenvironment.ModTags;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

import vectorwing.farmersdelight.common.block.TomatoBlock;

public class SelfSownTomatoBlock extends TomatoBlock {

    public SelfSownTomatoBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected boolean m_6266_(BlockState state, BlockGetter level, BlockPos pos) {
        // Only the ground state's tag decides; level and pos are ignored.
        return state.m_204336_(ModTags.Blocks.SELF_SOWN_SOIL);
    }

    /**
     * Returns false whatever state sits above, so every block above is reported as unclimbable.
     */
    @Override
    public boolean canClimbBlock(BlockState stateAbove) {
        return false;
    }
}
