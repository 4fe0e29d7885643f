// Stand-in of Minecraft 1.21.1 (Fluid): plain replacement written from the mod's calls.
package net.minecraft.world.level.material;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockState;

/** A kind of fluid (empty, water source, flowing water). Its states are FluidStates. */
public abstract class Fluid {
    public abstract FluidState defaultFluidState();

    /** Source and flowing forms of one liquid are the same fluid. */
    public boolean isSame(Fluid other) { return other == this; }

    protected abstract boolean isSource(FluidState state);

    protected abstract BlockState createLegacyBlock(FluidState state);

    /** What a due fluid tick at {@code pos} does (flowing, draining). */
    protected void tick(Level level, BlockPos pos, FluidState state) {}

    public int getTickDelay(LevelReader level) { return 5; }

    public Holder<Fluid> builtInRegistryHolder() { return BuiltInRegistries.FLUID.wrapAsHolder(this); }

    @Override
    public String toString() {
        ResourceLocation id = BuiltInRegistries.FLUID.getKey(this);
        return id == null ? getClass().getSimpleName() : id.toString();
    }
}
