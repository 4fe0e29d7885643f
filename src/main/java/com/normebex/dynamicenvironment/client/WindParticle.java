/*
 * Client particle driven by the velocity its provider receives, which carries on under friction
 * 0.98 with block collision. Leaves pick a random size, spin and phase, fall slowly, tumble and
 * wobble while airborne. Motes are smaller, shorter lived and weightless. Both lose most of their
 * horizontal speed each tick on the ground and fade out near the end of their life.
 */
package com.normebex.dynamicenvironment.client;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.util.Mth;

/**
 * Wind-blown particle: either a tumbling leaf or a small drifting mote
 * (snow, sand, pollen).
 */
public class WindParticle extends TextureSheetParticle {
    private final boolean leaf;
    private final float spin;
    private final float phase;

    protected WindParticle(ClientLevel level, double x, double y, double z, double dx, double dy, double dz,
                           SpriteSet sprites, boolean leaf) {
        super(level, x, y, z);
        this.leaf = leaf;
        this.xd = dx;
        this.yd = dy;
        this.zd = dz;
        this.pickSprite(sprites);
        // Leaves live 60-119 ticks, motes 30-69.
        this.lifetime = leaf ? 60 + this.random.nextInt(60) : 30 + this.random.nextInt(40);
        this.quadSize = leaf ? 0.07f + this.random.nextFloat() * 0.05f : 0.025f + this.random.nextFloat() * 0.025f;
        // Only leaves fall under gravity; motes keep the vertical speed they were given.
        this.gravity = leaf ? 0.012f : 0;
        this.friction = 0.98f;
        this.hasPhysics = true;
        this.roll = this.random.nextFloat() * Mth.TWO_PI;
        this.oRoll = this.roll;
        // Spin is up to ±0.15 radians per tick, and phase offsets the wobble so neighbouring
        // leaves do not sway in step.
        this.spin = (this.random.nextFloat() - 0.5f) * 0.3f;
        this.phase = this.random.nextFloat() * 10;
    }

    @Override
    public void tick() {
        // Saving the old roll before moving lets the renderer interpolate the spin between ticks.
        this.oRoll = this.roll;
        super.tick();
        if (this.leaf && !this.onGround) {
            this.roll += this.spin;
            // A slight airborne wobble
            this.xd += Math.sin(this.age * 0.25 + this.phase) * 0.003;
            this.zd += Math.cos(this.age * 0.21 + this.phase) * 0.003;
        }
        if (this.onGround) {
            // Skitter with friction, not forever
            this.xd *= 0.6;
            this.zd *= 0.6;
        }
        // Alpha stays 1 until the last quarter of the lifetime: at lifetime 80 and age 70 it is 10
        // × 4 / 80 = 0.5.
        this.alpha = Math.min(1, (this.lifetime - this.age) * 4f / this.lifetime);
    }

    @Override
    public ParticleRenderType getRenderType() {
        return ParticleRenderType.PARTICLE_SHEET_TRANSLUCENT;
    }

    public record Provider(SpriteSet sprites, boolean leaf) implements ParticleProvider<SimpleParticleType> {
        @Override
        public Particle createParticle(SimpleParticleType options, ClientLevel level,
                                       double x, double y, double z, double vx, double vy, double vz) {
            // The options argument carries no data, so each created particle depends only on
            // position, velocity and this provider's sprites and leaf flag.
            return new WindParticle(level, x, y, z, vx, vy, vz, this.sprites, this.leaf);
        }
    }
}
