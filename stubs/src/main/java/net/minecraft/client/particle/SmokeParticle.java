// Stand-in of Minecraft 1.21.1 (SmokeParticle): plain replacement written from the mod's calls.
package net.minecraft.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.particles.SimpleParticleType;

/** Plain smoke: rises slowly and darkens through its sprites. */
public class SmokeParticle extends BaseAshSmokeParticle {
    protected SmokeParticle(ClientLevel level, double x, double y, double z, double xd, double yd, double zd,
                            float quadSizeMultiplier, SpriteSet sprites) {
        super(level, x, y, z, xd, yd, zd, quadSizeMultiplier, sprites, 8, -0.1f);
    }

    public record Provider(SpriteSet sprites) implements ParticleProvider<SimpleParticleType> {
        @Override
        public Particle createParticle(SimpleParticleType options, ClientLevel level, double x, double y, double z,
                                       double xd, double yd, double zd) {
            return new SmokeParticle(level, x, y, z, xd, yd, zd, 1.0f, sprites);
        }
    }
}
