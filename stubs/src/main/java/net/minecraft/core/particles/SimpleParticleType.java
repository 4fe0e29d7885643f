// Stand-in of Minecraft 1.21.1 (SimpleParticleType): plain replacement written from the mod's calls.
package net.minecraft.core.particles;

/** A particle type without data: it is its own options. */
public class SimpleParticleType extends ParticleType<SimpleParticleType> implements ParticleOptions {
    public SimpleParticleType(boolean overrideLimiter) { super(overrideLimiter); }

    @Override public SimpleParticleType getType() { return this; }
}
