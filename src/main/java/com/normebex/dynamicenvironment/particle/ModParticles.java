package com.normebex.dynamicenvironment.particle;

import com.normebex.dynamicenvironment.DynamicEnvironment;

import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.core.registries.Registries;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * The breeze particles. Both are plain particle types with no options; how they look and move is
 * decided on the client by WindParticle, and their sprites are named in
 * assets/dynamicenvironment/particles/.
 */
public class ModParticles {
    public static final DeferredRegister<ParticleType<?>> PARTICLE_TYPES =
            DeferredRegister.create(Registries.PARTICLE_TYPE, DynamicEnvironment.MODID);

    /**
     * false: like most vanilla particles, these obey the client's particle setting rather than
     * always showing.
     */
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> WIND_LEAF =
            PARTICLE_TYPES.register("wind_leaf", () -> new SimpleParticleType(false));
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> WIND_MOTE =
            PARTICLE_TYPES.register("wind_mote", () -> new SimpleParticleType(false));

    /**
     * Must be called once with the mod event bus while the mod is being set up, before
     * registration events run.
     */
    public static void register(IEventBus modEventBus) {
        PARTICLE_TYPES.register(modEventBus);
    }
}
