// Stand-in of Minecraft 1.21.1 (ParticleType): plain replacement written from the mod's calls.
package net.minecraft.core.particles;

import net.minecraft.core.registries.BuiltInRegistries;

public class ParticleType<T extends ParticleOptions> {
    /** overrideLimiter (shown even when particles are reduced) has no effect in the stand-in. */
    public ParticleType(boolean overrideLimiter) {}

    @Override public String toString() {
        var id = BuiltInRegistries.PARTICLE_TYPE.getKey(this);
        return id != null ? id.toString() : super.toString();
    }
}
