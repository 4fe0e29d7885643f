// Stand-in of Minecraft 1.21.1 (SoundInstance): plain replacement written from the mod's calls.
package net.minecraft.client.resources.sounds;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;

/** A sound the client plays. */
public interface SoundInstance {
    enum Attenuation {
        NONE, LINEAR
    }

    SoundEvent getSound();

    SoundSource getSource();

    float getVolume();

    float getPitch();

    double getX();

    double getY();

    double getZ();

    boolean isLooping();

    int getDelay();

    boolean isRelative();

    Attenuation getAttenuation();
}
