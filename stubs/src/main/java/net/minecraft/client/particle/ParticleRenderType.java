// Stand-in of Minecraft 1.21.1 (ParticleRenderType): plain replacement written from the mod's calls.
package net.minecraft.client.particle;

/** How a particle is drawn; nothing is drawn here, the name is kept for the host. */
public record ParticleRenderType(String name) {
    public static final ParticleRenderType PARTICLE_SHEET_OPAQUE = new ParticleRenderType("PARTICLE_SHEET_OPAQUE");
    public static final ParticleRenderType PARTICLE_SHEET_TRANSLUCENT = new ParticleRenderType("PARTICLE_SHEET_TRANSLUCENT");

    @Override
    public String toString() {
        return name;
    }
}
