/*
 * Tests for events that start by themselves on the level tick, built on NaturalWorld. NaturalWorld
 * holds a TOML config in which every system is off and every start is tuned to come soon. Each
 * test switches some systems on with likely, builds a scene (sea, cave, tree, shelter, sticks),
 * ticks the host and then reads back blocks, recorded packets and the walker's chat. Before each
 * test the host's own player turns spectator and a fresh walker joins at 0 1 0. Helpers count
 * block states in boxes, find how far water has come up the beach, and tick until a condition
 * holds.
 */
package com.normebex.dynamicenvironment;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInfo;

import standin.host.ExampleHost;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.schedule.Activity;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/** The world of the natural events tests: a config that makes each start likely, a walker, scenes where things can happen. */
abstract class NaturalWorld extends HostTest {
    /** Every natural start made likely, every system off; {@link #likely} switches some on. */
    static final String LIKELY = """
            [replanting]
            enabled = false
            [waves]
            enabled = false
            radius = 8
            minIntervalSeconds = 1
            maxIntervalSeconds = 1
            minReach = 1
            maxReach = 1
            rainBonus = 1
            thunderBonus = 3
            rollInTicksPerBlock = 1
            holdTicks = 10
            [tsunamis]
            enabled = false
            chancePerThunderstorm = 1.0
            radius = 16
            minHeight = 1
            maxHeight = 1
            minReach = 4
            maxReach = 4
            ticksPerBlock = 1
            drawbackTicks = 0
            holdTicks = 0
            [rockFalls]
            enabled = false
            radius = 8
            minIntervalSeconds = 5
            maxIntervalSeconds = 5
            minWarningTicks = 0
            maxWarningTicks = 0
            [earthquakes]
            enabled = false
            minDaysBetween = 0.05
            maxDaysBetween = 0.05
            epicentreRadius = 0
            feltRange = 16
            minDurationSeconds = 1
            maxDurationSeconds = 1
            maxRockFalls = 20
            maxCracks = 20
            fragileBreakChance = 1.0
            tsunamiChance = 1.0
            sinkholeChance = 1.0
            [sinkholes]
            enabled = false
            checkIntervalSeconds = 5
            chancePerCheck = 0.01
            rainMultiplier = 100.0
            radius = 4
            minPlayerDistance = 0
            warningTicks = 0
            [treeFalls]
            enabled = false
            checkIntervalSeconds = 5
            stormChance = 1.0
            calmChance = 0.0
            radius = 8
            minPlayerDistance = 0
            warningTicks = 0
            [cyclones]
            enabled = false
            stormChance = 1.0
            warningSeconds = 1
            minDurationSeconds = 60
            maxDurationSeconds = 60
            fragileBreakChance = 1.0
            plantBlowAwayChance = 1.0
            barkStripChance = 1.0
            [cyclones.seasons]
            offSeasonMultiplier = 0.0
            [blizzards]
            enabled = false
            snowfallChance = 1.0
            warningSeconds = 1
            minDurationSeconds = 20
            maxDurationSeconds = 20
            secondsToFreeze = 7
            maxDriftLayers = 2
            [puddles]
            enabled = false
            [snowPiles]
            enabled = false
            [breezes]
            enabled = false
            """;

    /** Joined in this test's name, so no timer of an earlier world is left for it. */
    ServerPlayer walker;

    /**
     * Runs before every test. The walker gets the test method's name and stands centred on block 0
     * 1 0.
     */
    @BeforeEach
    void walkerArrives(TestInfo test) {
        host.player.setGameMode(GameType.SPECTATOR); // watches only: natural starts skip spectators
        walker = join(test.getTestMethod().orElseThrow().getName(), 0, 1, 0);
    }

    /** The likely config with the systems named in {@code on} switched on and each pair of {@code swaps} replaced. */
    static void likely(String on, String... swaps) {
        String toml = LIKELY;
        // on is split on single spaces. A word that matches no section header, such as "none",
        // replaces nothing, so every system keeps enabled = false.
        for (String system : on.split(" ")) {
            // This matches only a header followed directly by its enabled line, which is how each
            // section of LIKELY is written.
            toml = toml.replace("[" + system + "]\nenabled = false", "[" + system + "]\nenabled = true");
        }
        // swaps is read in pairs, old text then new text, e.g. "maxRockFalls = 20" then
        // "maxRockFalls = 0". String.replace changes every occurrence, so an old text must appear
        // once in LIKELY to change just one key.
        for (int i = 0; i < swaps.length; i += 2) toml = toml.replace(swaps[i], swaps[i + 1]);
        config(toml);
    }

    /**
     * Creates a server player named name in host.level at height y. The +0.5 centres it on block x
     * z.
     */
    ServerPlayer join(String name, double x, double y, double z) {
        ServerPlayer player = new ServerPlayer(host.level, name);
        player.setPos(x + 0.5, y, z + 0.5);
        host.level.addPlayer(player);
        return player;
    }

    /** Sea at y 0, 429 sources, walled in but for its sand beach in the east (x -3..3). */
    void sea() {
        // Stone at y 1 over x -17..-4 and z -17..17. The next two fills clear its inside again,
        // leaving a rim at x -17 and at z -17 and 17, with the east side open.
        host.run("/fill -17 1 -17 -4 1 17 minecraft:stone");
        // The water fill of y 0..1 followed by clearing y 1 leaves one layer of sources over x
        // -16..-4 and z -16..16: 13 by 33 = 429.
        host.run("/fill -16 0 -16 -4 1 16 minecraft:water");
        host.run("/fill -16 1 -16 -4 1 16 minecraft:air");
        // Sand from x -3 to 3 at y 0. inland scans y 1 above this strip for water.
        host.run("/fill -3 0 -16 3 0 16 minecraft:sand");
    }

    /** A cave under everything within 24 blocks: air at y -15..-6 under a stone ceiling. */
    void cave() {
        host.run("/fill -24 -15 -24 24 -6 24 minecraft:air");
    }

    /**
     * Searches exactly the box that cave clears, so fallen cobblestone or sinkhole dirt is found
     * anywhere in the cave.
     */
    int inCave(Predicate<BlockState> what) {
        return count(what, -24, -15, -24, 24, -6, 24);
    }

    /** A 5x5 stone roof at y 3 centred on x z. */
    void shelter(int x, int z) {
        // For example, shelter(0, 8) fills from -2 3 6 to 2 3 10, three blocks above ground level
        // y 0.
        host.run("/fill " + (x - 2) + " 3 " + (z - 2) + " " + (x + 2) + " 3 " + (z + 2) + " minecraft:stone");
    }

    /** An oak on the grass at 5 0: five logs under a crown of leaves. */
    void tree() {
        // The leaves span x 3..7, y 5..6 and z -2..2. The top log at y 5 stands inside the crown.
        host.run("/fill 3 5 -2 7 6 2 minecraft:oak_leaves");
        host.run("/fill 5 1 0 5 5 0 minecraft:oak_log");
    }

    /** A stick lying out in the open at 0 1 -8 and one under a roof at 1 1 8, settled. */
    ItemEntity[] sticks() {
        // This roof covers z 6..10, so the second stick lies under it while the first lies in the
        // open.
        shelter(0, 8);
        ItemEntity[] sticks = {host.drop(Items.STICK, 1, new BlockPos(0, 1, -8)), host.drop(Items.STICK, 1, new BlockPos(1, 1, 8))};
        // Twenty ticks let both items fall and come to rest before callers record their positions.
        host.tick(20);
        return sticks;
    }

    /**
     * Measures horizontal distance only, x and z. A drop or bounce in y does not count as being
     * moved.
     */
    static double moved(Entity entity, Vec3 from) {
        return Math.hypot(entity.getX() - from.x, entity.getZ() - from.z);
    }

    <T extends Entity> T spawn(EntityType<T> type, int x, int y, int z) {
        T entity = type.create(host.level);
        entity.setPos(x + 0.5, y, z + 0.5);
        host.level.addFreshEntity(entity);
        return entity;
    }

    /**
     * Both corners are included. For example, 5 1 0 to 5 5 0 checks five positions.
     */
    int count(Predicate<BlockState> what, int x1, int y1, int z1, int x2, int y2, int z2) {
        int n = 0;
        for (BlockPos pos : BlockPos.betweenClosed(new BlockPos(x1, y1, z1), new BlockPos(x2, y2, z2))) {
            if (what.test(host.level.getBlockState(pos))) n++;
        }
        return n;
    }

    /** The furthest x water has come up the beach (y 1), or -99. */
    int inland() {
        // Walks from the landward end x 3 back toward the sea and returns the first column whose y
        // 1 row across z -16..16 holds any fluid. For example, water at y 1 only over x -3 and -2
        // gives -2.
        for (int x = 3; x >= -3; x--) {
            if (count(s -> !s.getFluidState().isEmpty(), x, 1, -16, x, 1, 16) > 0) return x;
        }
        return -99;
    }

    /**
     * Ticks at most maxTicks times and stops as soon as done holds, then asks done once more. A
     * condition that is already true costs no tick, and one still false after the last tick gives
     * false.
     */
    boolean tickUntil(int maxTicks, BooleanSupplier done) {
        for (int i = 0; i < maxTicks && !done.getAsBoolean(); i++) host.tick();
        return done.getAsBoolean();
    }

    /**
     * Counts entries in host.shown that begin with "client received " and the packet name. The
     * earthquake test reads this count as one per player shaken.
     */
    long received(String packet) {
        return host.shown.stream().filter(s -> s.startsWith("client received " + packet)).count();
    }

    /**
     * Substring match over the walker's messages, so told("cyclone") matches any message
     * containing that word.
     */
    boolean told(String part) {
        return walker.getMessages().stream().anyMatch(m -> m.getString().contains(part));
    }
}

/** What starts by itself on the level tick: earthquakes, sinkholes, rock falls, tree falls, waves and tsunamis. */
class NaturalEventsTest extends NaturalWorld {
    @Test
    void earthquakeOnItsTimerShakesGroundedPlayersBreaksGlassCracksTheGroundAndHidesVillagers() {
        // Earthquakes are on, with rock falls, sinkholes and tsunamis swapped to nothing. That
        // leaves shaking, glass breaking and cracks to check.
        likely("earthquakes", "maxRockFalls = 20", "maxRockFalls = 0", "sinkholeChance = 1.0", "sinkholeChance = 0.0",
                "tsunamiChance = 1.0", "tsunamiChance = 0.0");
        // The platform's glass at 7 7 7 is off the ground, while the glass at 3 1 0 stands on the
        // ground.
        host.run("/fill 5 6 5 7 6 7 minecraft:stone"); // a floating platform
        host.run("/setblock 7 7 7 minecraft:glass");
        host.run("/setblock 3 1 0 minecraft:glass");
        // Floater stands on the platform and Far stands 40 blocks out, beyond feltRange = 16.
        join("Floater", 5, 7, 5).setGameMode(GameType.SPECTATOR);
        join("Far", 40, 1, 0).setGameMode(GameType.SPECTATOR);
        Villager villager = spawn(EntityType.VILLAGER, 2, 1, 2);

        // minDaysBetween = maxDaysBetween = 0.05 of a 24000-tick day is 1200 ticks. So the shake
        // is awaited for up to 1300 ticks and must not come before tick 1200.
        assertTrue(tickUntil(1300, () -> received("ShakePacket") > 0));
        assertTrue(host.level.getGameTime() > 1200, "before the timer ran out");
        // The quake lasts 1 second, or 20 ticks, so 25 more ticks see it through before its
        // effects are checked.
        host.tick(25);
        assertEquals(2, received("ShakePacket"), "only the walker and the host's player stand on the ground nearby");
        assertTrue(host.level.getBlockState(new BlockPos(3, 1, 0)).isAir(), "glass on the ground");
        assertTrue(host.level.getBlockState(new BlockPos(7, 7, 7)).is(Blocks.GLASS), "glass on the floating platform");
        // A crack shows as air in the ground layer y 0 within 24 blocks.
        assertTrue(count(BlockState::isAir, -24, 0, -24, 24, 0, 24) > 0, "no crack");
        assertTrue(villager.getBrain().isActive(Activity.HIDE));
    }

    @Test
    void aWorldLeftAfterAnEarthquakeIsNotKeptInMemory() {
        // Starts a quake at once with the default config.
        host.run("/dynamicenvironment earthquake");
        host.tick(320); // the longest quake is over
        // Only a weak reference to the old level is kept, so it can be collected once nothing else
        // holds it.
        WeakReference<ServerLevel> left = new WeakReference<>(host.level);
        // Replacing host and clearing walker drop this test's own strong references to the old
        // world.
        host = new ExampleHost(2L); // another world is opened
        walker = null;
        // System.gc is only a request, so it is asked up to 20 times until the reference clears.
        for (int i = 0; i < 20 && left.get() != null; i++) System.gc();
        assertNull(left.get(), "the old level is still reachable");
    }

    @Test
    void earthquakeSetsOffRockFallsASinkholeAndATsunami() {
        // Only cracks are swapped off. Up to 20 rock falls and a sinkhole and tsunami chance of
        // 1.0 stay from LIKELY.
        likely("earthquakes", "maxCracks = 20", "maxCracks = 0");
        sea();
        cave();
        // Waits for water to reach beach x 0 or further inland, past the 1200-tick quake timer.
        assertTrue(tickUntil(1400, () -> inland() >= 0), "no tsunami");
        host.tick(40);
        assertTrue(inCave(s -> s.is(Blocks.COBBLESTONE)) > 0, "no rock fell");
        assertTrue(inCave(s -> s.is(Blocks.DIRT)) > 0, "no sinkhole");
    }

    @Test
    void sinkholeOpensOverACaveWhenRainRaisesTheChanceOfACheck() {
        likely("sinkholes");
        cave();
        // 250 ticks at checkIntervalSeconds = 5, which is 100 ticks, allow two checks at
        // chancePerCheck 0.01.
        host.tick(250);
        assertEquals(0, inCave(s -> s.is(Blocks.DIRT)), "two checks in clear weather at 1 in 100");
        host.run("/weather rain");
        // Rain multiplies the chance by rainMultiplier 100, giving 1.0, so the next check within
        // these 130 ticks opens the hole.
        host.tick(130);
        assertTrue(inCave(s -> s.is(Blocks.DIRT)) > 0);
    }

    @Test
    void rockFallDropsFromANearbyCaveCeilingWhenThePlayersIntervalIsUp() {
        likely("rockFalls");
        cave();
        // The interval of 5 s is 100 ticks. Nothing has fallen by tick 95, and with no warning
        // ticks a fall is due by tick 155.
        host.tick(95);
        assertEquals(0, inCave(s -> s.is(Blocks.COBBLESTONE)));
        host.tick(60);
        assertTrue(inCave(s -> s.is(Blocks.COBBLESTONE)) > 0);
    }

    @Test
    void naturalTreeFallsInAStormButNotInCalmWeather() {
        likely("treeFalls");
        tree();
        // 150 ticks contain a check (every 100 ticks) at calmChance 0.0.
        host.tick(150);
        assertEquals(5, count(s -> s.is(Blocks.OAK_LOG), 5, 1, 0, 5, 5, 0), "fell in calm weather at chance 0");
        host.run("/weather thunder");
        // In thunder, stormChance 1.0 fells the tree at its next check.
        host.tick(100);
        assertTrue(host.level.getBlockState(new BlockPos(5, 2, 0)).isAir());
        // Searches the y 1 layer around the tree: the stump at 5 1 0 plus four logs now lying flat
        // give five.
        assertEquals(5, count(s -> s.is(Blocks.OAK_LOG), 0, 1, -5, 10, 1, 5), "a stump and a fallen log of four");
    }

    @Test
    void wavesWashUpTheBeachFurtherInRainAndThunder() {
        likely("waves");
        sea();
        int[] furthest = new int[3];
        String[] weather = {"clear", "rain", "thunder"};
        // Weather is changed every 80 ticks without refilling the sea. Each slot keeps the
        // furthest beach x that water reached during that weather, with a wave due every 20 ticks.
        for (int i = 0; i < 3; i++) {
            host.run("/weather " + weather[i]);
            furthest[i] = -99;
            for (int t = 0; t < 80; t++) {
                host.tick();
                furthest[i] = Math.max(furthest[i], inland());
            }
        }
        // The feed at x -3 first; rain and thunder add to the reach.
        assertTrue(furthest[0] >= -3 && furthest[0] < furthest[1] && furthest[1] < furthest[2], Arrays.toString(furthest));
    }

    @Test
    void tsunamiComesWithAThunderstormAndRefillsTheSeaEvenWithNoDrawback() {
        likely("tsunamis");
        sea();
        // chancePerThunderstorm = 1.0, so this storm brings a tsunami.
        host.run("/weather thunder");
        assertTrue(tickUntil(3700, () -> inland() >= 0), "no tsunami");
        // With drawbackTicks = 0 the sea drawn back on the wave's first tick must be refilled on that tick too.
        assertEquals(13 * 33, count(s -> s.getFluidState().isSource(), -16, 0, -16, -4, 0, 16), "sea not refilled");
    }

    @Test
    void nothingStartsByItselfWhileEverySystemIsSwitchedOff() {
        // "none" switches nothing on, so this checks that LIKELY alone starts nothing.
        likely("none");
        sea();
        cave();
        tree();
        // A biome temperature below zero gives the cold case, where blizzards belong.
        host.level.setBiomeTemperature(-0.5F);
        host.tick(20);
        host.run("/weather rain");
        // The setup's entries are dropped, so host.shown holds only what these 3700 ticks
        // produced, and the list must stay empty.
        host.shown.clear();
        host.tick(3700); // in the cold: earthquake, rock fall, sinkhole, waves and blizzard
        host.report();
        assertEquals(List.of(), host.shown);
        host.level.setBiomeTemperature(0.8F);
        // Only the open stick is kept; breezes would push it in thunder.
        ItemEntity stick = sticks()[0];
        Vec3 at = stick.position();
        host.run("/weather clear");
        host.shown.clear();
        host.tick();
        host.run("/weather thunder");
        host.tick(3700); // in the warm: tree fall, tsunami, cyclone and breezes
        host.report();
        assertEquals(List.of(), host.shown);
        assertEquals(0, moved(stick, at), 0.01);
    }
}
