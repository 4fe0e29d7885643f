// Stand-in of Minecraft 1.21.1 (BuiltInRegistries): plain replacement written from the mod's calls.
package net.minecraft.core.registries;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.Registry;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.material.Fluid;

/** The game's registries. Creating them touches none of Blocks/Items/...; Bootstrap fills them. */
public final class BuiltInRegistries {
    private BuiltInRegistries() {}

    /**
     * Holds only the seven registries added below. byKey therefore gives null for any other
     * registry key that Minecraft itself defines.
     */
    private static final Map<ResourceKey<?>, Registry<?>> BY_KEY = new LinkedHashMap<>();

    public static final Registry<Block> BLOCK = add(new Registry<>(Registries.BLOCK));
    public static final Registry<Item> ITEM = add(new Registry<>(Registries.ITEM));
    public static final Registry<Fluid> FLUID = add(new Registry<>(Registries.FLUID));
    public static final Registry<ParticleType<?>> PARTICLE_TYPE = add(new Registry<>(Registries.PARTICLE_TYPE));
    public static final Registry<EntityType<?>> ENTITY_TYPE = add(new Registry<>(Registries.ENTITY_TYPE));
    public static final Registry<SoundEvent> SOUND_EVENT = add(new Registry<>(Registries.SOUND_EVENT));
    public static final Registry<MemoryModuleType<?>> MEMORY_MODULE_TYPE = add(new Registry<>(Registries.MEMORY_MODULE_TYPE));

    private static <T> Registry<T> add(Registry<T> registry) {
        BY_KEY.put(registry.key(), registry);
        return registry;
    }

    /** The registry with that key, or null. */
    public static Registry<?> byKey(ResourceKey<? extends Registry<?>> key) { return BY_KEY.get(key); }
}
