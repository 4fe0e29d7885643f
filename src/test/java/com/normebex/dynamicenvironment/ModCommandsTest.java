/*
 * Runs each /dynamicenvironment event command on a scene built for it, a cave, a beach or a tree,
 * and checks what the command returns, the messages the host collects in shown, and the blocks
 * after a number of ticks. Most tests run the command once on a scene where it cannot work, to
 * check the message that names the reason, and then once where it can. The config each test writes
 * narrows the event, so one run gives a result the test can check.
 */
package com.normebex.dynamicenvironment;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.normebex.dynamicenvironment.cyclones.Cyclones;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.state.BlockState;
import standin.host.ExampleHost;

/** {@code /dynamicenvironment <event>} typed by the operator, each on a scene built for it. */
class ModCommandsTest extends HostTest {
    /**
     * Pulls the three coordinates, minus signs included, out of a message such as one ending in
     * "at -3 0 7".
     */
    private static final Pattern AT = Pattern.compile("at (-?\\d+) (-?\\d+) (-?\\d+)");

    /** A cave of air from y -12 to -6 under the flat ground; its ceiling is the stone at y -5. */
    private void cave(int r) {
        // The cave is a square of side 2r + 1 around x 0, z 0; for example, r 8 spans -8 to 8 on
        // both axes.
        host.run("/fill -" + r + " -12 -" + r + " " + r + " -6 " + r + " minecraft:air");
    }

    /** A sea of water sources at y 0 west of x -4 and a sand beach from x -3 to 3, z -30..30. */
    private void beach() {
        host.run("/fill -30 0 -30 -4 0 30 minecraft:water");
        host.run("/fill -3 0 -30 3 0 30 minecraft:sand");
        // Clears the fill commands' own output, so that later checks see only what the event
        // command shows.
        host.shown.clear();
    }

    private void shows(String message) {
        // On failure, the message lists everything that was shown.
        assertTrue(host.shown.contains(message), host.shown::toString);
    }

    /** The position in the first message shown that starts with {@code prefix}. */
    private BlockPos posIn(String prefix) {
        String line = host.shown.stream().filter(s -> s.startsWith(prefix)).findFirst().orElseThrow(() -> new AssertionError(host.shown));
        Matcher m = AT.matcher(line);
        assertTrue(m.find(), line);
        return new BlockPos(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3)));
    }

    /** How many blocks from (x1, y, z1) to (x2, y, z2) match. */
    private int count(int x1, int x2, int y, int z1, int z2, Predicate<BlockState> test) {
        int n = 0;
        // Both corners are included, so count(-4, -4, 0, -30, 30, test) checks the 61 blocks of
        // the column at x -4.
        for (BlockPos p : BlockPos.betweenClosed(new BlockPos(x1, y, z1), new BlockPos(x2, y, z2))) {
            if (test.test(host.level.getBlockState(p))) n++;
        }
        return n;
    }

    @Test
    void earthquakeShakesCracksBreaksGlassDropsRocksAndOnlyOneRuns() {
        // Fixing duration to 1 second and fragile breaks to a certain chance, with no tsunami or
        // sinkhole, leaves only the quake's own shaking, cracks and rock falls.
        config("[earthquakes]\nepicentreRadius = 0\nminDurationSeconds = 1\nmaxDurationSeconds = 1\nmaxRockFalls = 20\n"
                + "maxCracks = 20\nfragileBreakChance = 1.0\ntsunamiChance = 0.0\nsinkholeChance = 0.0\n");
        cave(24);
        host.setBlock(new BlockPos(2, 1, 0), Blocks.GLASS.defaultBlockState());
        host.shown.clear();
        assertEquals(1, host.run("/dynamicenvironment earthquake"));
        shows("The ground starts to shake...");
        assertTrue(host.shown.stream().anyMatch(s -> s.startsWith("client received ShakePacket")), host.shown::toString);
        // A second quake is refused and returns 0 while the first is still running.
        assertEquals(0, host.run("/dynamicenvironment earthquake"));
        shows("An earthquake is already happening");
        host.tick(90);
        assertTrue(host.level.getBlockState(new BlockPos(2, 1, 0)).isAir(), "glass still there");
        // Any air in the layer at y 0 counts as a crack.
        assertTrue(count(-24, 24, 0, -24, 24, BlockState::isAir) > 0, "no crack");
        // Cobblestone on the cave floor at y -12 is rock that fell from the ceiling.
        assertTrue(count(-24, 24, -12, -24, 24, s -> s.is(Blocks.COBBLESTONE)) > 0, "no rock fell");
    }

    @Test
    void rockfallDropsACaveCeilingOrNamesTheRadius() {
        config("[rockFalls]\nradius = 8\n");
        // Before the cave exists there is nothing to drop, and the message names the configured
        // radius of 8.
        assertEquals(0, host.run("/dynamicenvironment rockfall"));
        shows("No cave ceiling or cliff found within 8 blocks - try in a cave or near a cliff");
        cave(8);
        assertEquals(1, host.run("/dynamicenvironment rockfall"));
        BlockPos rock = posIn("Rock fall starting");
        // The rock comes from the cave ceiling, the stone at y -5.
        assertEquals(-5, rock.getY());
        host.tick(100);
        assertTrue(host.level.getBlockState(rock).isAir());
        assertTrue(host.level.getBlockState(new BlockPos(rock.getX(), -12, rock.getZ())).is(Blocks.COBBLESTONE));
    }

    @Test
    void sinkholeCollapsesGroundIntoTheCaveOrFails() {
        // A minPlayerDistance of 0 means no spot is turned down for lying close to a player.
        config("[sinkholes]\nradius = 4\nminPlayerDistance = 0\n");
        assertEquals(0, host.run("/dynamicenvironment sinkhole"));
        shows("No spot found within 4 blocks with a cave under natural ground (and nothing built on top)");
        cave(8);
        assertEquals(1, host.run("/dynamicenvironment sinkhole"));
        BlockPos surface = posIn("The ground is giving way");
        assertEquals(0, surface.getY());
        host.tick(100);
        assertTrue(host.level.getBlockState(surface).isAir());
        // The ground at y 0 has fallen through the cave and lies as dirt on its floor at y -12.
        assertTrue(host.level.getBlockState(new BlockPos(surface.getX(), -12, surface.getZ())).is(Blocks.DIRT));
    }

    @Test
    void treefallFellsANaturalTreeOrSaysWhyNot() {
        assertEquals(0, host.run("/dynamicenvironment treefall"));
        shows("No tree within 24 blocks can fall: no tree trunks found");
        host.run("/fill 5 5 -1 7 6 1 minecraft:oak_leaves");
        // The trunk runs from y 1 to 5 at x 6, z 0, so it replaces the leaf at its top.
        host.run("/fill 6 1 0 6 5 0 minecraft:oak_log");
        assertEquals(1, host.run("/dynamicenvironment treefall"));
        String line = host.shown.stream().filter(s -> s.startsWith("A tree at 6 1 0 is creaking... it will fall ")).findFirst()
                .orElseThrow(() -> new AssertionError(host.shown));
        // The message ends with the fall direction's name, which is matched back to a horizontal
        // Direction.
        String name = line.substring(line.lastIndexOf(' ') + 1);
        Direction fall = Direction.Plane.HORIZONTAL.stream().filter(d -> d.getName().equals(name)).findFirst().orElseThrow();
        host.tick(70);
        assertTrue(host.level.getBlockState(new BlockPos(6, 3, 0)).isAir());
        // Two blocks out from the trunk's base in the fall direction, the log now lies along that
        // direction's axis.
        BlockState log = host.level.getBlockState(new BlockPos(6, 1, 0).relative(fall, 2));
        assertTrue(log.is(Blocks.OAK_LOG), log::toString);
        assertEquals(fall.getAxis(), log.getValue(RotatedPillarBlock.AXIS));
    }

    @Test
    void wavesRollUpTheBeachHoldAndDrain() {
        // With automatic waves turned off, only the waves this command starts can move water.
        config("[waves]\nenabled = false\nradius = 8\n");
        assertEquals(0, host.run("/dynamicenvironment waves"));
        shows("No flat shoreline found within 8 blocks - try on a beach");
        beach();
        int started = host.run("/dynamicenvironment waves");
        // The command returns how many waves it started, and the message repeats that number.
        assertTrue(started > 0);
        shows("Started " + started + " waves");
        Predicate<BlockState> water = s -> !s.getFluidState().isEmpty();
        host.tick(30);
        assertTrue(count(-2, 3, 1, -30, 30, water) > 0, "no water inland");
        host.tick(150);
        // After 180 ticks no fluid is left at y 1 from x -10, above the sea, to the end of the
        // beach at x 3.
        assertEquals(0, count(-10, 3, 1, -30, 30, water));
    }

    @Test
    void tsunamiDrawsTheSeaBackThenRollsInland() {
        config("[waves]\nenabled = false\n[tsunamis]\nradius = 16\n");
        assertEquals(0, host.run("/dynamicenvironment tsunami"));
        shows("No suitable coast found within 16 blocks (needs a big body of water with at least 8 blocks of flat shore), "
                + "or a tsunami is already running");
        beach();
        assertEquals(1, host.run("/dynamicenvironment tsunami"));
        shows("Tsunami incoming! Watch the sea draw back...");
        host.tick(2);
        // The sea's edge column at x -4 has lost at least 8 sources two ticks after the tsunami
        // starts.
        assertTrue(count(-4, -4, 0, -30, 30, BlockState::isAir) >= 8, "sea not drawn back");
        host.tick(125);
        assertEquals(0, count(-4, -4, 0, -30, 30, BlockState::isAir));
        // The column at x 10 is inland of the beach, which ends at x 3, so water there is the wave
        // that came ashore.
        assertTrue(count(10, 10, 1, -30, 30, s -> !s.getFluidState().isEmpty()) >= 8, "no wall inland");
    }

    @Test
    void cycloneHitsAfterTheWarningAndStops() {
        // One second of warning is 20 ticks, split below as 19 and then 1.
        config("[cyclones]\nwarningSeconds = 1\n");
        assertEquals(1, host.run("/dynamicenvironment cyclone"));
        shows("A cyclone is approaching! Take shelter - it hits in about 1 seconds.");
        assertTrue(host.level.isThundering());
        // "cyclone now" is refused while a warned cyclone is still on its way.
        assertEquals(0, host.run("/dynamicenvironment cyclone now"));
        shows("A cyclone is already happening (/dynamicenvironment cyclone stop ends it)");
        host.tick(19);
        assertFalse(host.shown.contains("The cyclone has hit!"), "hit before the warning ran out");
        host.tick(1);
        shows("The cyclone has hit!");
        assertEquals(1, host.run("/dynamicenvironment cyclone stop"));
        shows("The cyclone has been stopped");
        assertEquals(Cyclones.StormKind.NONE, Cyclones.current(host.level));
        // A second stop finds nothing to end and returns 0.
        assertEquals(0, host.run("/dynamicenvironment cyclone stop"));
        shows("There is no cyclone or blizzard right now");
    }

    @Test
    void blizzardHitsNowAndStops() {
        assertEquals(1, host.run("/dynamicenvironment blizzard now"));
        shows("A blizzard is hitting! Get indoors!");
        // A plain blizzard is refused while the first one is still running.
        assertEquals(0, host.run("/dynamicenvironment blizzard"));
        shows("A cyclone or blizzard is already happening (/dynamicenvironment blizzard stop ends it)");
        host.tick(1);
        shows("The blizzard has hit! Get indoors before you freeze.");
        // The blizzard brings rain without thunder.
        assertTrue(host.level.isRaining() && !host.level.isThundering());
        assertEquals(1, host.run("/dynamicenvironment blizzard stop"));
        shows("The blizzard has been stopped");
        assertEquals(Cyclones.StormKind.NONE, Cyclones.current(host.level));
    }

    @Test
    void eventCommandsNeedAPlayerAndAnOperator() {
        // A console source has no entity but the top permission level of 4, so each refusal below
        // comes from there being no player.
        CommandSourceStack console = new CommandSourceStack(host.level, null, 4, m -> host.shown.add(m.getString()));
        for (String event : List.of("rockfall", "waves", "tsunami", "earthquake", "sinkhole", "treefall",
                "cyclone", "cyclone now", "blizzard", "blizzard now")) {
            CommandSyntaxException e = assertThrows(CommandSyntaxException.class,
                    () -> ExampleHost.dispatcher().execute("dynamicenvironment " + event, console));
            assertEquals("A player is required to run this command here", e.getMessage());
        }
        // None of the refused commands left a storm behind.
        assertEquals(Cyclones.StormKind.NONE, Cyclones.current(host.level));
        host.player.setPermissionLevel(1);
        // At permission level 1 the command is not available, so the dispatcher reports it as
        // unknown and returns 0.
        assertEquals(0, host.run("/dynamicenvironment earthquake"));
        shows("Unknown command: dynamicenvironment earthquake");
    }
}
