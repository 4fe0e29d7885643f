// Stand-in of Minecraft 1.21.1 (Fluids): plain replacement written from the mod's calls.
package net.minecraft.world.level.material;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

/** The vanilla fluids, registered under their vanilla ids. */
public final class Fluids {
    private Fluids() {}

    public static final Fluid EMPTY = register("empty", new EmptyFluid());
    public static final FlowingFluid FLOWING_WATER = register("flowing_water", new WaterFluid.Flowing());
    public static final FlowingFluid WATER = register("water", new WaterFluid.Source());

    private static <T extends Fluid> T register(String path, T fluid) {
        BuiltInRegistries.FLUID.register(ResourceLocation.withDefaultNamespace(path), fluid);
        return fluid;
    }
}
