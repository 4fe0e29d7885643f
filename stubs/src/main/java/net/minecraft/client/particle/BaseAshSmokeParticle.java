// Stand-in of Minecraft 1.21.1 (BaseAshSmokeParticle): plain replacement written from the mod's calls.
package net.minecraft.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;

/** Base of the grey drifting smoke and ash particles: sprite follows age. */
public class BaseAshSmokeParticle extends TextureSheetParticle {
    private final SpriteSet sprites;

    protected BaseAshSmokeParticle(ClientLevel level, double x, double y, double z, double xd, double yd, double zd,
                                   float quadSizeMultiplier, SpriteSet sprites, int lifetime, float gravity) {
        super(level, x, y, z, xd, yd, zd);
        this.sprites = sprites;
        this.friction = 0.96f;
        this.gravity = gravity;
        float grey = random.nextFloat() * 0.3f;
        setColor(grey, grey, grey);
        this.quadSize *= 0.75f * quadSizeMultiplier;
        this.lifetime = Math.max(1, (int) (lifetime / (random.nextFloat() * 0.8f + 0.2f) * quadSizeMultiplier));
        setSpriteFromAge(sprites);
    }

    @Override
    public void tick() {
        super.tick();
        setSpriteFromAge(sprites);
    }

    @Override
    public ParticleRenderType getRenderType() {
        return ParticleRenderType.PARTICLE_SHEET_OPAQUE;
    }
}
