// Stand-in of Minecraft 1.21.1 (ParticleOptions): plain replacement written from the mod's calls.
package net.minecraft.core.particles;

/** What a spawned particle is: its type plus any data it carries. */
public interface ParticleOptions {
    ParticleType<?> getType();
}
