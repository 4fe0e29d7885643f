package com.normebex.dynamicenvironment.client;

import net.minecraft.client.Minecraft;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;

/**
 * Client-side camera jitter: a fading noisy rotation of the camera
 * (pitch / yaw / roll).
 */
@EventBusSubscriber(modid = "dynamicenvironment", value = Dist.CLIENT)
public final class ClientShake {
    private ClientShake() {}

    /** Peak rotation in degrees at full strength. */
    private static final float MAX_DEGREES = 2.5f;

    private static float intensity;
    private static int duration;
    private static int remaining;

    /**
     * Kicks the camera. A new shake never interrupts a stronger one still
     * playing out.
     *
     * @param newIntensity  strength 0-1
     * @param durationTicks how long it plays out
     */
    public static void start(float newIntensity, int durationTicks) {
        // Compared against the faded strength, so a weaker kick can take over once a strong shake
        // has faded below it.
        if (remaining > 0 && newIntensity < currentStrength()) {
            return;
        }
        intensity = Math.max(0, Math.min(1, newIntensity));
        // At least 1 tick, so the fade in currentStrength never divides by zero.
        duration = Math.max(1, durationTicks);
        remaining = duration;
    }

    /** Strength right now, fading out over the final stretch. */
    private static float currentStrength() {
        if (remaining <= 0) {
            return 0;
        }
        // Decay over the last 30%, not abruptly at the end
        float fade = Math.min(1.0f, remaining / (duration * 0.3f));
        return intensity * fade;
    }

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        // Counts down only on unpaused ticks, so a paused shake resumes where it was.
        if (remaining > 0 && !Minecraft.getInstance().isPaused()) {
            remaining--;
        }
    }

    @SubscribeEvent
    public static void onCameraAngles(ViewportEvent.ComputeCameraAngles event) {
        float strength = currentStrength();
        if (strength <= 0) {
            return;
        }
        // A sum of incommensurate sines reads as noise without needing a seed
        double t = System.nanoTime() / 1.0E9;
        float deg = MAX_DEGREES * strength;
        event.setPitch(event.getPitch() + deg * (float) (Math.sin(t * 23) * 0.6 + Math.sin(t * 37) * 0.4));
        event.setYaw(event.getYaw() + deg * (float) (Math.sin(t * 19) * 0.5 + Math.sin(t * 31) * 0.3));
        event.setRoll(event.getRoll() + deg * 0.8f * (float) Math.sin(t * 27));
    }
}
