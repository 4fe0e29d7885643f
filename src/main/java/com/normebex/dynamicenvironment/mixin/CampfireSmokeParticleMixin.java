/*
 * Before each campfire smoke particle ticks, eases its horizontal velocity toward a push that
 * ClientBreeze gives for the particle's position, leaving vertical motion untouched.
 */
package com.normebex.dynamicenvironment.mixin;

import com.normebex.dynamicenvironment.client.ClientBreeze;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.CampfireSmokeParticle;
import net.minecraft.client.particle.TextureSheetParticle;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Lets the breeze lean the rising column of campfire smoke. The velocities are read and written directly.
 */
@Mixin(value = CampfireSmokeParticle.class, remap = false)
public abstract class CampfireSmokeParticleMixin extends TextureSheetParticle {
    protected CampfireSmokeParticleMixin(final ClientLevel level, final double x, final double y, final double z) {
        super(level, x, y, z);
    }

    @Inject(method = {"tick", "m_5989_"}, at = @At("HEAD"))
    private void dynamicenvironment$lean(CallbackInfo ci) {
        double[] push = ClientBreeze.smokePush(this.x, this.y, this.z);
        // A null push means no breeze applies here, so the velocity stays as it was for this tick.
        if (push == null) return;
        // Moves xd the fraction push[2] of the way toward push[0]: with xd 0.02, push[0] 0.10 and
        // push[2] 0.25, xd becomes 0.02 + 0.08 × 0.25 = 0.04; zd follows push[1] the same way.
        this.xd += (push[0] - this.xd) * push[2];
        this.zd += (push[1] - this.zd) * push[2];
    }
}
