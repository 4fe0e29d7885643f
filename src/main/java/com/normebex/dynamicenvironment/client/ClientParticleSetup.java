/*
 * Binds the two wind particle types to WindParticle providers once sprites load; the boolean
 * selects leaf behaviour for WIND_LEAF and mote behaviour for WIND_MOTE.
 */
package com.normebex.dynamicenvironment.client;

import com.normebex.dynamicenvironment.particle.ModParticles;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent;

@EventBusSubscriber(modid = "dynamicenvironment", bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class ClientParticleSetup {
    private ClientParticleSetup() {}

    @SubscribeEvent
    public static void onRegisterParticles(RegisterParticleProvidersEvent event) {
        event.registerSpriteSet(ModParticles.WIND_LEAF.get(), sprites -> new WindParticle.Provider(sprites, true));
        event.registerSpriteSet(ModParticles.WIND_MOTE.get(), sprites -> new WindParticle.Provider(sprites, false));
    }
}
