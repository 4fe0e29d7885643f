package com.normebex.dynamicenvironment.mixin;

import com.normebex.dynamicenvironment.client.ClientBreeze;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.BaseAshSmokeParticle;
import net.minecraft.client.particle.SmokeParticle;
import net.minecraft.client.particle.TextureSheetParticle;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Hooks the base class of the smoke particles. Checking {@code this} against {@link SmokeParticle} limits the
 * effect to that subclass and leaves the other subclasses untouched.
 */
@Mixin(value = BaseAshSmokeParticle.class, remap = false)
public abstract class BaseAshSmokeParticleMixin extends TextureSheetParticle {
    protected BaseAshSmokeParticleMixin(final ClientLevel level, final double x, final double y, final double z) {
        super(level, x, y, z);
    }

    @Inject(method = {"tick", "m_5989_"}, at = @At("HEAD"))
    private void dynamicenvironment$lean(CallbackInfo ci) {
        // Only plain smoke leans; other subclasses of the base class return here with their own
        // motion unchanged.
        if (!((Object) this instanceof SmokeParticle)) return;
        double[] push = ClientBreeze.smokePush(this.x, this.y, this.z);
        // A null push means no breeze applies at this spot, so the particle keeps its own
        // velocity.
        if (push == null) return;
        // push[2] is the blend fraction toward the target velocity, e.g. xd 0, target 0.1,
        // fraction 0.25 gives 0.025. Only horizontal motion changes.
        this.xd += (push[0] - this.xd) * push[2];
        this.zd += (push[1] - this.zd) * push[2];
    }
}
