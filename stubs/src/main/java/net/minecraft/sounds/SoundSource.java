// Stand-in of Minecraft 1.21.1 (SoundSource): plain replacement written from the mod's calls.
package net.minecraft.sounds;

public enum SoundSource {
    WEATHER("weather"), BLOCKS("blocks"), AMBIENT("ambient");

    private final String name;

    SoundSource(String name) { this.name = name; }

    public String getName() { return name; }
}
