// Stand-in of Minecraft 1.21.1 (MemoryModuleType): plain replacement written from the mod's calls.
package net.minecraft.world.entity.ai.memory;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

/** A kind of thing a brain can remember, holding values of type U. */
public final class MemoryModuleType<U> {
    /** The game time the mob last heard a village bell. */
    public static final MemoryModuleType<Long> HEARD_BELL_TIME = register("heard_bell_time");

    private MemoryModuleType() {
    }

    private static <U> MemoryModuleType<U> register(String name) {
        MemoryModuleType<U> type = new MemoryModuleType<>();
        BuiltInRegistries.MEMORY_MODULE_TYPE.register(ResourceLocation.withDefaultNamespace(name), type);
        return type;
    }

    @Override
    public String toString() {
        ResourceLocation id = BuiltInRegistries.MEMORY_MODULE_TYPE.getKey(this);
        return id == null ? "memory" : id.toString();
    }
}
