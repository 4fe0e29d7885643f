// Stand-in of Minecraft 1.21.1 (EmptyFluid): plain replacement written from the mod's calls.
package net.minecraft.world.level.material;

import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/** No fluid at all. */
public class EmptyFluid extends Fluid {
    private final FluidState state = new FluidState(this, 0, false);

    @Override public FluidState defaultFluidState() { return state; }
    @Override protected boolean isSource(FluidState state) { return false; }
    @Override protected BlockState createLegacyBlock(FluidState state) { return Blocks.AIR.defaultBlockState(); }
}
