// Stand-in of Minecraft 1.21.1 (Options): plain replacement written from the mod's calls.
package net.minecraft.client;

/** The client options the mod reads. */
public class Options {
    private final OptionInstance<ParticleStatus> particles = new OptionInstance<>(ParticleStatus.ALL);

    public OptionInstance<ParticleStatus> particles() {
        return particles;
    }
}
