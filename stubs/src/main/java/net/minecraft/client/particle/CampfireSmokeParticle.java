// Stand-in of Minecraft 1.21.1 (CampfireSmokeParticle): plain replacement written from the mod's calls.
package net.minecraft.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.particles.SimpleParticleType;

/** The tall column of campfire smoke: rises steadily, spreads a little and fades at the end. */
public class CampfireSmokeParticle extends TextureSheetParticle {
    protected CampfireSmokeParticle(ClientLevel level, double x, double y, double z, double xd, double yd, double zd,
                                    boolean signal) {
        super(level, x, y, z);
        this.quadSize *= 3.0f;
        this.lifetime = random.nextInt(50) + (signal ? 280 : 80);
        this.gravity = 3.0e-6f;
        this.xd = xd;
        this.yd = yd + random.nextFloat() / 500.0f;
        this.zd = zd;
        this.hasPhysics = false;
        this.alpha = signal ? 0.95f : 0.9f;
    }

    @Override
    public void tick() {
        xo = x;
        yo = y;
        zo = z;
        if (age++ >= lifetime || alpha <= 0) {
            remove();
            return;
        }
        xd += random.nextFloat() / 5000.0f * (random.nextBoolean() ? 1 : -1);
        zd += random.nextFloat() / 5000.0f * (random.nextBoolean() ? 1 : -1);
        yd -= gravity;
        move(xd, yd, zd);
        if (age >= lifetime - 60 && alpha > 0.01f) {
            alpha -= 0.015f;
        }
    }

    @Override
    public ParticleRenderType getRenderType() {
        return ParticleRenderType.PARTICLE_SHEET_TRANSLUCENT;
    }

    /**
     * Vanilla has separate providers for cosy and signal smoke; this one record covers both
     * through the signal flag.
     */
    public record Provider(SpriteSet sprites, boolean signal) implements ParticleProvider<SimpleParticleType> {
        @Override
        public Particle createParticle(SimpleParticleType options, ClientLevel level, double x, double y, double z,
                                       double xd, double yd, double zd) {
            CampfireSmokeParticle particle = new CampfireSmokeParticle(level, x, y, z, xd, yd, zd, signal);
            particle.pickSprite(sprites);
            return particle;
        }
    }
}
