/*
 * Checks the client side of the mod end to end. Server commands and direct packet sends reach a
 * recording listener. The test then reads the camera turn, fog, fog colour, particles, looping
 * sound, player motion and block tints, either by posting NeoForge viewport events or by querying
 * the client's own engines. All tests share one Minecraft instance, so client() installs the
 * listener, settles any leftover shake and empties the particle engine before each test, and
 * resetClient() unpauses, restores full particles and settles again afterwards.
 */
package com.normebex.dynamicenvironment.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.normebex.dynamicenvironment.HostTest;
import com.normebex.dynamicenvironment.block.ModBlocks;
import com.normebex.dynamicenvironment.network.ModNetwork;
import com.normebex.dynamicenvironment.world.Wind;

import net.minecraft.client.Minecraft;
import net.minecraft.client.ParticleStatus;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.level.block.StemBlock;
import net.minecraft.world.level.material.FogType;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.ViewportEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.PacketDistributor;

/** The client effects, fed by the server's packets and the client's level as the host delivers them. */
class ClientEffectsTest extends HostTest {
    private final Minecraft mc = Minecraft.getInstance();
    /**
     * Most recent WindPacket the listener has seen; it stays null until the server sends one,
     * which the cyclone test asserts before it uses the push values.
     */
    private ModNetwork.WindPacket lastWind;

    @BeforeEach
    void client() {
        // The listener is replaced before each test and logs every packet with the "client
        // received " prefix, which assertions match by startsWith.
        PacketDistributor.setListener(p -> {
            host.shown.add("client received " + p);
            if (p instanceof ModNetwork.WindPacket w) lastWind = w;
        });
        settle();
        // Cleared after settling, so particles spawned during the settle ticks do not count toward
        // a test's totals.
        mc.particleEngine.clearParticles();
    }

    @AfterEach
    void resetClient() {
        // Unpausing comes first because a shake freezes while paused, so the settle that follows
        // could not run out if a test left the game paused.
        mc.setPaused(false);
        // The particle test leaves the option at its last value, MINIMAL, under which later tests
        // would see no breeze particles.
        mc.options.particles().set(ParticleStatus.ALL);
        settle();
    }

    /** Ends a camera shake and storm wind left playing (the client is one for all tests). */
    private void settle() {
        // A one-tick shake at intensity 1 replaces any fainter leftover shake, just as the late
        // kick does in the pause test, and the 13 ticks let it end.
        shake(1f, 1);
        host.tick(13);
    }

    private void shake(float intensity, int ticks) {
        PacketDistributor.sendToPlayer(host.player, new ModNetwork.ShakePacket(intensity, ticks));
    }

    /** The camera's turn this frame, {yaw, pitch, roll}, as the host asks for it. */
    private float[] camera() {
        // All three angles start at zero with partial tick 1.0, so whatever yaw, pitch and roll
        // the handlers leave in the event is the shake offset alone.
        var event = new ViewportEvent.ComputeCameraAngles(mc.gameRenderer.getMainCamera(), 1.0F, 0, 0, 0);
        NeoForge.EVENT_BUS.post(event);
        return new float[] {event.getYaw(), event.getPitch(), event.getRoll()};
    }

    /**
     * A result of 0 means no handler turned the camera on any axis.
     */
    private static float largest(float[] a) {
        return Math.max(Math.abs(a[0]), Math.max(Math.abs(a[1]), Math.abs(a[2])));
    }

    private ViewportEvent.RenderFog fog() {
        // Near 0 and far 192 are the baseline; the blizzard tests read whether the event was
        // cancelled and how far the far plane was pulled in from 192.
        var event = new ViewportEvent.RenderFog(mc.gameRenderer.getMainCamera(), FogType.NONE, 1.0F, 0, 192);
        NeoForge.EVENT_BUS.post(event);
        return event;
    }

    private int count(Object type) {
        // Gives 0 when no particle of that vanilla type is alive.
        return mc.particleEngine.getParticlesWithoutProvider().getOrDefault(type, 0);
    }

    @Test
    void earthquakeShakesTheCameraUntilItEnds() {
        // One second each way is 20 ticks, so after host.tick(20) the quake is over and the camera
        // must be still.
        config("[earthquakes]\nminDurationSeconds = 1\nmaxDurationSeconds = 1\n");
        host.run("/dynamicenvironment earthquake");
        assertTrue(host.shown.stream().anyMatch(s -> s.startsWith("client received ShakePacket")), host.shown::toString);
        assertTrue(largest(camera()) > 0);
        host.tick(20);
        assertEquals(0, largest(camera()));
    }

    @Test
    void strongerShakeOutlastsWeakerKicksFadesAndFreezesWhilePaused() {
        shake(1f, 40);
        host.tick(10);
        shake(0.2f, 400); // weaker: ignored
        // The 100 paused ticks must not count: the unpaused ticks total 10 + 29 = 39 of the 40,
        // and the next tick brings the shake to exactly 40.
        mc.setPaused(true);
        host.tick(100);
        mc.setPaused(false);
        host.tick(29); // one tick left: faded to a twelfth
        float last = largest(camera());
        assertTrue(last > 0 && last <= 2.5f / 12 + 1e-4f, "" + last);
        host.tick(1);
        assertEquals(0, largest(camera()));
        // once a strong shake has faded below a weaker kick, the kick takes over
        shake(1f, 40);
        // The strong shake is left with 2 of its 40 ticks. After 10 more ticks the kick is half
        // done and the strong shake is gone, and the kick's last 10 ticks end it.
        host.tick(38);
        shake(0.5f, 20);
        host.tick(10);
        assertTrue(largest(camera()) > 2.5f / 12);
        host.tick(10);
        assertEquals(0, largest(camera()));
    }

    @Test
    void cyclonePushesThePlayerDownwindAndDrawsCloudStreaks() {
        host.run("/dynamicenvironment cyclone now");
        host.tick(40);
        assertNotNull(lastWind, host.shown::toString);
        Vec3 before = mc.player.getDeltaMovement();
        host.tick();
        // Motion gained over exactly one tick isolates a single push, so matching pushX and pushZ
        // to 1e-6 leaves no room for any other horizontal change that tick.
        Vec3 gained = mc.player.getDeltaMovement().add(-before.x, -before.y, -before.z);
        assertEquals(lastWind.pushX(), gained.x, 1e-6);
        assertEquals(lastWind.pushZ(), gained.z, 1e-6);
        assertTrue(Math.hypot(gained.x, gained.z) > 0);
        assertTrue(count(ParticleTypes.CLOUD) > 0);
        assertEquals(0, count(ParticleTypes.SNOWFLAKE));
        assertFalse(fog().isCanceled());
    }

    @Test
    void blizzardWhitesOutTheFogOutdoorsAndEasesOutAfterwards() {
        // A whiteout distance of 16 is what the far plane must equal once the blizzard is in full
        // force after 80 ticks.
        config("[blizzards]\nwindStrength = 5.0\nwhiteoutDistance = 16\n");
        host.run("/dynamicenvironment blizzard now");
        host.tick(80);
        assertTrue(count(ParticleTypes.SNOWFLAKE) > 0);
        assertEquals(0, count(ParticleTypes.CLOUD));
        var fog = fog();
        assertTrue(fog.isCanceled());
        assertEquals(16, fog.getFarPlaneDistance(), 1e-3);
        // Fog colour starts at 0.5 on each channel; the whiteout must lift all three above 0.6.
        var colour = new ViewportEvent.ComputeFogColor(mc.gameRenderer.getMainCamera(), 1.0F, 0.5F, 0.5F, 0.5F);
        NeoForge.EVENT_BUS.post(colour);
        assertTrue(colour.getRed() > 0.6F && colour.getGreen() > 0.6F && colour.getBlue() > 0.6F);
        host.run("/dynamicenvironment blizzard stop");
        host.tick(25);
        float far = fog().getFarPlaneDistance();
        // A far plane strictly between 16 and 192 after 25 ticks shows the fog easing back rather
        // than jumping; after 55 ticks the event is no longer cancelled.
        assertTrue(far > 16 && far < 192, "" + far);
        host.tick(30);
        assertFalse(fog().isCanceled());
    }

    @Test
    void stormWindSparesFlyingAndShelteredPlayers() {
        config("[blizzards]\nwindStrength = 5.0\n");
        host.run("/dynamicenvironment blizzard now");
        mc.player.getAbilities().flying = true;
        host.tick(20);
        assertEquals(Vec3.ZERO, mc.player.getDeltaMovement());
        assertTrue(fog().isCanceled()); // flying outdoors still sees the whiteout
        mc.player.getAbilities().flying = false;
        // A 3x3 stone roof at y 3 over x and z -1..1. The 60 ticks exceed the 55 the blizzard test
        // needed for the fog to recover.
        host.run("/fill -1 3 -1 1 3 1 minecraft:stone");
        host.tick(60);
        assertEquals(Vec3.ZERO, mc.player.getDeltaMovement());
        assertFalse(fog().isCanceled());
        host.run("/dynamicenvironment blizzard stop");
    }

    @Test
    void breezeBlowsLeavesFromCanopiesAndMotesFromOpenGroundWithAWindSound() {
        // A leaf canopy at y 6 covers the west half and sand floors the east half, so one breeze
        // should spawn both leaf and mote particles.
        host.run("/fill -16 6 -16 -1 6 16 minecraft:oak_leaves");
        host.run("/fill 0 0 -16 16 0 16 minecraft:sand");
        host.tick(40);
        // wind[0] is used as a heading through cos and sin; wind[1] scales the effects as a
        // strength.
        double[] wind = Wind.of(host.clientLevel, 0);
        List<Particle> particles = mc.particleEngine.getParticles();
        assertTrue(particles.stream().anyMatch(p -> sprite(p).equals("dynamicenvironment:wind_leaf")));
        assertTrue(particles.stream().anyMatch(p -> sprite(p).equals("dynamicenvironment:wind_mote")));
        for (Particle p : particles) {
            assertTrue(p instanceof WindParticle);
            // Each particle's horizontal velocity, dotted with the wind's unit vector, must be
            // positive; with heading 0 that means positive x speed.
            assertTrue(p.getXd() * Math.cos(wind[0]) + p.getZd() * Math.sin(wind[0]) > 0, "downwind");
        }
        SoundInstance sound = mc.getSoundManager().getPlayingSounds().stream()
                .filter(s -> s.getSound() == SoundEvents.ELYTRA_FLYING).findFirst().orElseThrow();
        assertTrue(sound.isLooping());
        // Pitch rises linearly with strength: at strength 1 it is 0.45 + 0.2 = 0.65.
        assertEquals(0.45 + 0.2 * wind[1], sound.getPitch(), 0.01);
        // The bound is half of 0.25 times strength squared; at strength 2 that is 0.5.
        assertTrue(sound.getVolume() > 0.5 * wind[1] * wind[1] * 0.25, "" + sound.getVolume());
    }

    private static String sprite(Particle p) {
        return ((TextureSheetParticle) p).getSprite();
    }

    @Test
    void fewerBreezeParticlesWhenDecreasedAndNoneWhenMinimal() {
        host.run("/fill -16 0 -16 16 0 16 minecraft:sand");
        int[] counts = new int[3];
        // Indexed by ordinal in the order ALL, DECREASED, MINIMAL; each setting starts from an
        // empty engine and gets 25 ticks.
        for (ParticleStatus status : ParticleStatus.values()) {
            mc.options.particles().set(status);
            mc.particleEngine.clearParticles();
            host.tick(25);
            counts[status.ordinal()] = mc.particleEngine.getParticles().size();
        }
        assertTrue(counts[0] > counts[1] && counts[1] > 0 && counts[2] == 0, java.util.Arrays.toString(counts));
    }

    @Test
    void smokeLeansDownwindOnlyUnderTheOpenSkyAndNotInAStorm() {
        host.tick();
        double[] wind = Wind.of(host.clientLevel, 0);
        // Expected push is {cos, sin} of the heading times 0.06 times strength; heading 0 at
        // strength 1 gives {0.06, 0}.
        double[] push = ClientBreeze.smokePush(0.5, 5, 0.5);
        assertNotNull(push);
        assertEquals(Math.cos(wind[0]) * 0.06 * wind[1], push[0], 1e-3);
        assertEquals(Math.sin(wind[0]) * 0.06 * wind[1], push[1], 1e-3);
        host.run("/setblock 0 8 0 minecraft:stone");
        // Stone at y 8 covers the point at y 5, so the result is null under cover.
        assertNull(ClientBreeze.smokePush(0.5, 5, 0.5));
        host.run("/dynamicenvironment cyclone now");
        host.tick(2);
        assertNull(ClientBreeze.smokePush(3.5, 5, 3.5));
        host.run("/dynamicenvironment cyclone stop");
    }

    @Test
    void selfSownStemsAreTintedByAgeAndAttachedStemsFixed() {
        var colours = mc.getBlockColors();
        BlockPos pos = BlockPos.ZERO;
        for (var stem : List.of(ModBlocks.SELF_SOWN_MELON_STEM.get(), ModBlocks.SELF_SOWN_PUMPKIN_STEM.get())) {
            // Age 0 and age 7, the two ends of the stem's age range, give pure green and 0xE0C71C;
            // the attached stems below always take the age-7 tint.
            assertEquals(0x00FF00, colours.getColor(stem.defaultBlockState().setValue(StemBlock.AGE, 0), host.clientLevel, pos, 0));
            assertEquals(0xE0C71C, colours.getColor(stem.defaultBlockState().setValue(StemBlock.AGE, 7), host.clientLevel, pos, 0));
        }
        for (var attached : List.of(ModBlocks.SELF_SOWN_ATTACHED_MELON_STEM.get(), ModBlocks.SELF_SOWN_ATTACHED_PUMPKIN_STEM.get())) {
            assertEquals(0xE0C71C, colours.getColor(attached.defaultBlockState(), host.clientLevel, pos, 0));
        }
    }
}
