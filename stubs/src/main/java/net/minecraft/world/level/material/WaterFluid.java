// Stand-in of Minecraft 1.21.1 (WaterFluid): plain replacement written from the mod's calls.
package net.minecraft.world.level.material;

import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.state.BlockState;

/** Water: two neighbouring sources over solid ground make a new source. */
public abstract class WaterFluid extends FlowingFluid {
    @Override public Fluid getFlowing() { return Fluids.FLOWING_WATER; }
    @Override public Fluid getSource() { return Fluids.WATER; }
    @Override protected boolean canConvertToSource(Level level) { return true; }

    /** The water block of this state: level 0 a source, 8 falling, else 8 - amount. */
    @Override
    protected BlockState createLegacyBlock(FluidState state) {
        int level = state.isSource() ? 0 : state.isFalling() ? 8 : 8 - state.getAmount();
        return Blocks.WATER.defaultBlockState().setValue(LiquidBlock.LEVEL, level);
    }

    public static class Source extends WaterFluid {
        @Override protected boolean isSource(FluidState state) { return true; }
    }

    public static class Flowing extends WaterFluid {
        @Override protected boolean isSource(FluidState state) { return false; }
    }
}
