package com.normebex.dynamicenvironment.client;

import com.normebex.dynamicenvironment.Config;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.FogType;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;

/**
 * Client half of storm wind: while a push handed to {@link #set} is live,
 * renders wind streaks (snowflakes in a blizzard) flying past the player,
 * adds the push to the player's motion outdoors, and in a blizzard eases a
 * whiteout fog in and out.
 */
@EventBusSubscriber(modid = "dynamicenvironment", value = Dist.CLIENT)
public final class ClientWind {
    private ClientWind() {}

    /** Ticks a push stays live after being set. */
    private static final int HOLD_TICKS = 12;
    /** Push magnitude that counts as blowing at strength 1.0. */
    private static final double FULL_PUSH = 0.05;
    /** Most wind streaks spawned per tick. */
    private static final int MAX_STREAKS_PER_TICK = 6;
    /** Most snowflakes spawned per tick in a blizzard. */
    private static final int MAX_SNOW_PER_TICK = 20;
    /** Whiteout eases in and out at no more than this much of full opacity per tick. */
    private static final float WHITEOUT_STEP = 0.02f;

    private static double pushX;
    private static double pushZ;
    private static boolean blizzard;
    private static int ticksLeft;
    private static float whiteout;
    private static float lastWhiteout;

    /** True while a push is live; breezes stay quiet meanwhile. */
    public static boolean isBlowing() {
        return ticksLeft > 0;
    }

    /** Applies an incoming wind push. */
    public static void set(float x, float z, boolean snow) {
        pushX = x;
        pushZ = z;
        blizzard = snow;
        ticksLeft = HOLD_TICKS;
    }

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Pre event) {
        Minecraft minecraft = Minecraft.getInstance();
        LocalPlayer player = minecraft.player;
        ClientLevel level = minecraft.level;
        // Drop any push across a world change so it cannot resume
        if (player == null || level == null) {
            // Clears any push and whiteout when there is no world, so neither carries into the
            // next one.
            ticksLeft = 0;
            lastWhiteout = whiteout = 0;
            return;
        }
        // Pausing freezes the push countdown and the whiteout alike.
        if (minecraft.isPaused()) {
            return;
        }
        // Push magnitude over 0.05: a push of (0.03, 0.04) has magnitude 0.05, so strength 1.0;
        // stronger pushes go above 1.
        double strength = ticksLeft > 0 ? Math.sqrt(pushX * pushX + pushZ * pushZ) / FULL_PUSH : 0;
        boolean blown = isOutside(level, player);
        // Saved before stepping, so rendering can ease between the two values.
        lastWhiteout = whiteout;
        // The whiteout eases toward its target at a fixed rate, outdoors in a
        // blizzard only
        float blindness = blizzard && blown ? (float) Math.min(1, strength) : 0;
        // At 0.02 per tick a full fade takes 50 ticks; it keeps easing out after the push ends,
        // since it runs before the countdown check.
        whiteout += Mth.clamp(blindness - whiteout, -WHITEOUT_STEP, WHITEOUT_STEP);
        if (ticksLeft <= 0) {
            return;
        }
        ticksLeft--;
        // A zero push would divide by zero in showStreaks' unit direction.
        if (strength <= 0) {
            return;
        }
        showStreaks(level, player, strength);
        // The push is added to the player's motion here; spectators, flying players and sheltered
        // players are left alone.
        if (player.isSpectator() || player.getAbilities().flying || !blown) {
            return;
        }
        // Added every live tick, so the push accumulates with the player's own motion.
        player.setDeltaMovement(player.getDeltaMovement().add(pushX, 0, pushZ));
    }

    /** True when the entity stands at or above the open-sky height of its column. */
    private static boolean isOutside(ClientLevel level, Entity player) {
        return player.getBlockY() >= level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                player.getBlockX(), player.getBlockZ());
    }

    private static void showStreaks(ClientLevel level, LocalPlayer player, double strength) {
        RandomSource random = level.getRandom();
        // Blizzards draw denser snowflakes instead of cloud streaks
        int limit = blizzard ? MAX_SNOW_PER_TICK : MAX_STREAKS_PER_TICK;
        // At strength 1, between 1 and 4 streaks; ×4 in a blizzard gives 4 to 16, then capped at
        // 20 (6 without a blizzard).
        int streaks = (int) Math.min(limit, Math.round(
                (strength * 3.0 * random.nextDouble() + strength) * (blizzard ? 4 : 1)));
        // Unit wind direction
        double nx = pushX / (strength * FULL_PUSH);
        double nz = pushZ / (strength * FULL_PUSH);
        double speed = 0.6 + strength * 0.6;
        SimpleParticleType flake = blizzard ? ParticleTypes.SNOWFLAKE : ParticleTypes.CLOUD;
        for (int i = 0; i < streaks; i++) {
            double side = (random.nextDouble() - 0.5) * (blizzard ? 16 : 24);
            // Spawn upwind of the player, flying downwind through them
            double upwind = (blizzard ? 3 : 6) + random.nextDouble() * 10;
            double x = player.getX() - nx * upwind - nz * side;
            double z = player.getZ() - nz * upwind + nx * side;
            // Biased upward: a blizzard spawns from 1.5 below to 3.5 above the player's feet.
            double y = player.getY() + (random.nextDouble() - 0.3) * (blizzard ? 5 : 8);
            // Streaks under the open-sky height would be indoors, so they are skipped.
            if (y < level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, (int) Math.floor(x), (int) Math.floor(z))) {
                continue;
            }
            double drop = blizzard ? -0.05 : 0;
            level.addParticle(flake, x, y, z,
                    nx * speed, drop + (random.nextDouble() - 0.5) * 0.05, nz * speed);
        }
    }

    /** The whiteout's opacity this frame, eased between client ticks. */
    private static float whiteout(double partialTick) {
        return Mth.lerp((float) partialTick, lastWhiteout, whiteout);
    }

    /**
     * Pulls the fog in toward the configured whiteout distance while the
     * whiteout is up and the camera is not inside a fluid fog.
     */
    @SubscribeEvent
    public static void onRenderFog(ViewportEvent.RenderFog event) {
        float amount = whiteout(event.getPartialTick());
        // Only air fog is touched; water, lava and powder snow keep their own fog.
        if (amount <= 0 || event.getType() != FogType.NONE) {
            return;
        }
        float far = event.getFarPlaneDistance();
        // Never push the far plane out, only in toward the configured distance
        event.setFarPlaneDistance(Mth.lerp(amount, far, Math.min(far, Config.blizzardWhiteoutDistance)));
        event.setNearPlaneDistance(Mth.lerp(amount, event.getNearPlaneDistance(), 0.0f));
        // The changed distances take effect only when the event is canceled.
        event.setCanceled(true);
    }

    /**
     * Brightens the fog colour toward white with the whiteout, unless the
     * camera is inside a fluid.
     */
    @SubscribeEvent
    public static void onFogColor(ViewportEvent.ComputeFogColor event) {
        float amount = whiteout(event.getPartialTick());
        // Checks the fluid at the camera's block, not the player's.
        if (amount <= 0 || !event.getCamera().getEntity().level()
                .getFluidState(event.getCamera().getBlockPosition()).isEmpty()) {
            return;
        }
        float r = event.getRed(), g = event.getGreen(), b = event.getBlue();
        // A grey of 0.5 brightens to 0.675; the slightly uneven channel factors give a cool white.
        float brightest = Math.min(1, Math.max(r, Math.max(g, b)) * 1.15f + 0.1f);
        event.setRed(Mth.lerp(amount, r, brightest * 0.92f));
        event.setGreen(Mth.lerp(amount, g, brightest * 0.94f));
        event.setBlue(Mth.lerp(amount, b, brightest * 0.97f));
    }
}
