// Stand-in of Minecraft 1.21.1 (AbstractTickableSoundInstance): plain replacement written from the mod's calls.
package net.minecraft.client.resources.sounds;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

/** A sound ticked by the sound manager each client tick until it stops. */
public abstract class AbstractTickableSoundInstance implements SoundInstance {
    protected final SoundEvent sound;
    protected final SoundSource source;
    protected final RandomSource random;
    protected float volume = 1.0f;
    protected float pitch = 1.0f;
    protected double x, y, z;
    protected boolean looping;
    protected int delay;
    protected boolean relative;
    protected Attenuation attenuation = Attenuation.LINEAR;
    private boolean stopped;

    protected AbstractTickableSoundInstance(SoundEvent sound, SoundSource source, RandomSource random) {
        this.sound = sound;
        this.source = source;
        this.random = random;
    }

    public abstract void tick();

    public boolean isStopped() {
        return stopped;
    }

    protected final void stop() {
        // Vanilla also clears looping here; this stub leaves that flag as it is.
        stopped = true;
    }

    /**
     * Vanilla returns the resolved sound here; this stub returns the event itself.
     */
    @Override public SoundEvent getSound() { return sound; }
    @Override public SoundSource getSource() { return source; }
    @Override public float getVolume() { return volume; }
    @Override public float getPitch() { return pitch; }
    @Override public double getX() { return x; }
    @Override public double getY() { return y; }
    @Override public double getZ() { return z; }
    @Override public boolean isLooping() { return looping; }
    @Override public int getDelay() { return delay; }
    @Override public boolean isRelative() { return relative; }
    @Override public Attenuation getAttenuation() { return attenuation; }
}
