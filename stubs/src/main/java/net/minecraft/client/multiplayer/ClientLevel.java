// Stand-in of Minecraft 1.21.1 (ClientLevel): plain replacement written from the mod's calls.
package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

/** The client's view of a world: shares the server level's blocks, time and weather; entities are its own. */
public class ClientLevel extends Level {
    public ClientLevel(ServerLevel twin) {
        super(twin, true);
    }

    /** Builds the particle through the engine's provider; types without one are only counted by the engine. */
    public void addParticle(ParticleOptions options, double x, double y, double z, double xd, double yd, double zd) {
        Minecraft.getInstance().particleEngine.createParticle(this, options, x, y, z, xd, yd, zd);
    }
}
