/*
 * Exercises the server-side water and snow work. Each test sets options, issues commands and ticks
 * the host level, then reads block states, fluid states and the Puddles, FloodPools and SnowPiles
 * registries. Rain spreads a capped number of puddles onto open natural ground and dries covered
 * ones, Puddles.holds accepts only a registered single thin layer, melted snow leaves a puddle
 * when allowed, a tsunami's flood pool drains its top layer first, and snow piles grow in cold
 * snowfall and melt where the biome warms. The last test saves the level's data, builds a fresh
 * ServerLevel from it and drives that level's ticks by hand.
 */
package com.normebex.dynamicenvironment.water;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.normebex.dynamicenvironment.HostTest;
import com.normebex.dynamicenvironment.ModTags;
import com.normebex.dynamicenvironment.world.SnowPiles;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.SnowLayerBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

/**
 * Puddles, flood pools and snow piles, worked by the level tick, and what they remember across a save and a reload.
 * No mixin is applied here, so a puddle's own fluid tick drains it 5 ticks after it is placed, as thin water does in
 * the real game without FlowingFluidMixin; the tests look at puddles before that tick and ask Puddles.holds as the
 * mixin does.
 */
class PuddlesPoolsSnowTest extends HostTest {
    /**
     * The ground cover that piles grow from, and the exact state a melted pile must return to.
     */
    private static final BlockState SNOW_7 = Blocks.SNOW.defaultBlockState().setValue(SnowLayerBlock.LAYERS, 7);

    @Test
    void rainFormsPuddlesUpToTheCapOnOpenNaturalGroundOnly() {
        // A cap of 4 with 64 spots per second means 20 ticks of rain are enough to reach the cap.
        config("[puddles]\nmaxPuddles = 4\nspotsPerSecond = 64\n");
        // North half (z < 0): a plank floor (x < 0) and farmland (x >= 0); south half: grass with dips every 3 blocks.
        for (int x = -32; x <= 32; x++) {
            for (int z = -32; z <= 32; z++) {
                // Java's % gives -3 % 3 == 0, so dips fall at every third x on both sides; z > 2
                // puts the first dip row at z 3, clear of the north half.
                if (z < 0) host.setBlock(new BlockPos(x, 0, z), (x < 0 ? Blocks.OAK_PLANKS : Blocks.FARMLAND).defaultBlockState());
                else if (x % 3 == 0 && z % 3 == 0 && z > 2) host.setBlock(new BlockPos(x, 0, z), Blocks.AIR.defaultBlockState());
            }
        }
        host.tick(20);
        // Twenty ticks of clear weather must leave the scanned box empty.
        assertEquals(List.of(), puddles(host.level), "no puddle without rain");

        host.run("/weather rain");
        host.tick(20);
        List<BlockPos> puddles = puddles(host.level);
        assertEquals(4, puddles.size(), puddles::toString);
        for (BlockPos p : puddles) {
            // Flowing water of amount 1, the same fluid that vanilla water at LEVEL 7 holds.
            assertEquals(Fluids.FLOWING_WATER, host.level.getFluidState(p).getType(), p::toString);
            assertEquals(1, host.level.getFluidState(p).getAmount(), p::toString);
            assertTrue(host.level.getBlockState(p.below()).is(ModTags.Blocks.NATURAL_GROUND), p::toString);
            // The last plank or farmland row is z -1, so z 0 and 1 lie within 2 blocks of it and a
            // puddle must sit at z 2 or beyond.
            assertTrue(p.getZ() > 1, () -> p + " is within 2 blocks of the floor or the farmland");
            assertTrue(Puddles.holds(host.level, p, host.level.getFluidState(p)), p::toString);
        }
        // A puddle at y 0 sits in a dip rather than on the grass surface at y 1.
        assertTrue(puddles.stream().anyMatch(p -> p.getY() == 0), () -> "no puddle in a dip: " + puddles);
    }

    @Test
    void aPuddleDriesOnlyWhenNoRainFallsOnIt() {
        // One second to dry is 20 ticks.
        config("[puddles]\ndrySeconds = 1\n");
        BlockPos open = new BlockPos(5, 1, 5), sheltered = new BlockPos(-5, 1, 5), later = new BlockPos(5, 1, -5);
        // Stone three blocks above keeps the rain off the sheltered spot.
        host.setBlock(sheltered.above(3), Blocks.STONE.defaultBlockState());
        host.run("/weather rain");
        // Placed 3 ticks before the check at game time 20, so their own fluid ticks (5 ticks) have not run yet.
        host.tick(17);
        Puddles.fromMeltedSnow(host.level, open);
        Puddles.fromMeltedSnow(host.level, sheltered);
        assertTrue(Puddles.isPuddle(host.level, open) && Puddles.isPuddle(host.level, sheltered));
        host.tick(3);
        assertEquals(1, host.level.getFluidState(open).getAmount(), "a puddle in the rain dried");
        assertTrue(Puddles.isPuddle(host.level, open));
        // Under the rain the covered puddle dried by game time 20 and left the registry, while the
        // open one kept its layer.
        assertTrue(host.level.getBlockState(sheltered).isAir(), "a puddle under cover did not dry");
        assertFalse(Puddles.isPuddle(host.level, sheltered));

        host.run("/weather clear");
        // The later puddle follows the same 17 + 3 timing, so it too is checked before its own
        // fluid tick.
        host.tick(17);
        Puddles.fromMeltedSnow(host.level, later);
        host.tick(3);
        assertTrue(host.level.getBlockState(later).isAir(), "a puddle did not dry after the rain");
        assertFalse(Puddles.isPuddle(host.level, later));
    }

    @Test
    void onlyARegisteredPuddleThatStillLooksLikeOneIsHeld() {
        BlockPos puddle = new BlockPos(4, 1, 4), joined = new BlockPos(-4, 1, 4), plain = new BlockPos(4, 1, -4);
        Puddles.fromMeltedSnow(host.level, puddle);
        Puddles.fromMeltedSnow(host.level, joined);
        // LEVEL 7 gives flowing water of amount 1, the same as a puddle, so only registration
        // tells this block apart from one.
        host.setBlock(plain, Blocks.WATER.defaultBlockState().setValue(LiquidBlock.LEVEL, 7));
        // A full source beside the joined puddle means it is no longer a lone thin layer.
        host.setBlock(joined.east(), Blocks.WATER.defaultBlockState());

        assertTrue(Puddles.holds(host.level, puddle, host.level.getFluidState(puddle)));
        assertFalse(Puddles.holds(host.level, plain, host.level.getFluidState(plain)), "unregistered thin water held");
        assertFalse(Puddles.holds(host.level, joined, host.level.getFluidState(joined)), "puddle joined by water held");
        // Once holds has rejected the joined puddle, isPuddle no longer reports it.
        assertFalse(Puddles.isPuddle(host.level, joined), "a broken puddle is still remembered");
    }

    @Test
    void meltedSnowLeavesAPuddleOnOpenNaturalGroundOnlyWithItsSwitchOn() {
        BlockPos open = new BlockPos(6, 1, 6), nearFloor = new BlockPos(-6, 1, 6), off = new BlockPos(6, 1, -6);
        // Planks at y 0, two blocks east of nearFloor's ground, put a floor within the 2-block
        // margin, so no puddle may form there.
        host.setBlock(nearFloor.offset(2, -1, 0), Blocks.OAK_PLANKS.defaultBlockState());
        Puddles.fromMeltedSnow(host.level, open);
        Puddles.fromMeltedSnow(host.level, nearFloor);
        assertEquals(1, host.level.getFluidState(open).getAmount());
        assertTrue(host.level.getBlockState(nearFloor).isAir(), "a puddle formed next to a floor");

        config("[puddles]\nfromMeltingSnow = false\n");
        Puddles.fromMeltedSnow(host.level, off);
        assertTrue(host.level.getBlockState(off).isAir(), "a puddle formed with fromMeltingSnow off");
    }

    @Test
    void tsunamiLeavesAFloodPoolInANaturalDipThatDrainsTopLayerFirst() {
        // Waves are off, so only the tsunami moves water. A fixed height and reach, no drawback or
        // hold, and one tick per block make the run short and repeatable, and both pool-life
        // bounds are 0.01 days.
        config("""
                [waves]
                enabled = false
                [tsunamis]
                radius = 16
                minHeight = 2
                maxHeight = 2
                minReach = 8
                maxReach = 8
                drawbackTicks = 0
                holdTicks = 0
                ticksPerBlock = 1
                floodPoolMinDays = 0.01
                floodPoolMaxDays = 0.01
                """);
        // Sea west of x = 0 (one deep, at y 0), the beach east of it, and a dip two deep at x 4..5, z -1..0.
        for (int x = -64; x < 0; x++) {
            // Sea fills x -64..-1 at y 0 across z -64..79; the beach starts at x 0.
            for (int z = -64; z < 80; z++) host.setBlock(new BlockPos(x, 0, z), Blocks.WATER.defaultBlockState());
        }
        List<BlockPos> top = new ArrayList<>(), bottom = new ArrayList<>();
        // The dip is 2x2 at x 4..5, z -1..0, with its top layer at y 0 and its bottom at y -1,
        // inside the reach of 8.
        for (int x = 4; x <= 5; x++) {
            for (int z = -1; z <= 0; z++) {
                top.add(new BlockPos(x, 0, z));
                bottom.add(new BlockPos(x, -1, z));
            }
        }
        top.forEach(p -> host.setBlock(p, Blocks.AIR.defaultBlockState()));
        bottom.forEach(p -> host.setBlock(p, Blocks.AIR.defaultBlockState()));

        // The command must report 1 for the tsunami to have started.
        assertEquals(1, host.run("/dynamicenvironment tsunami"), host.shown::toString);
        int kept = -1, topGone = -1, allGone = -1;
        // kept is the first tick with both layers full of source water. topGone is the first later
        // tick with the top layer all air, when the bottom must still be full. allGone is the
        // first tick the bottom is all air, which ends the loop; the cap of 1000 stops a run that
        // never drains.
        for (int t = 1; t <= 1000 && allGone < 0; t++) {
            host.tick();
            boolean topFull = top.stream().allMatch(this::isSource), bottomFull = bottom.stream().allMatch(this::isSource);
            boolean topDry = top.stream().allMatch(p -> host.level.getBlockState(p).isAir());
            boolean bottomDry = bottom.stream().allMatch(p -> host.level.getBlockState(p).isAir());
            if (kept < 0 && topFull && bottomFull) kept = t;
            if (kept > 0 && topGone < 0 && topDry) {
                topGone = t;
                assertTrue(bottomFull, "the bottom layer drained with the top one");
            }
            if (kept > 0 && bottomDry) allGone = t;
        }
        assertTrue(kept > 0, "no water was kept in the dip");
        // The strict order kept < topGone < allGone shows the layers drained one after the other.
        assertTrue(topGone > kept && allGone > topGone, "kept " + kept + ", top gone " + topGone + ", all gone " + allGone);
        // 0.01 days = 240 ticks: the top layer is due after half of it, the bottom after all of it; checks every 100.
        assertTrue(allGone - kept >= 240 && allGone - kept < 340, "kept " + kept + ", all gone " + allGone);
    }

    @Test
    void snowPilesGrowWhileItSnowsAndMeltBackWhereItIsNoLongerCold() {
        // 128 spots per second and a one-in-two powder chance give a mix of both kinds within 200
        // ticks.
        config("[snowPiles]\nspotsPerSecond = 128\npowderSnowChance = 0.5\n");
        host.level.setBiomeTemperature(-0.5F);
        for (int x = -32; x <= 32; x++) {
            for (int z = -32; z <= 32; z++) host.setBlock(new BlockPos(x, 1, z), SNOW_7);
        }
        BlockPos built = new BlockPos(8, 1, 8), ownBlock = new BlockPos(-8, 1, -8);
        // The planks replace one snow patch, and no pile may grow within one block of them.
        host.setBlock(built, Blocks.OAK_PLANKS.defaultBlockState());
        // A hand-placed snow block topped with snow is not a grown pile: the scan skips it, it
        // must stay unremembered and it must not gain a second block.
        host.setBlock(ownBlock, Blocks.SNOW_BLOCK.defaultBlockState());
        host.setBlock(ownBlock.above(), SNOW_7);
        host.run("/weather rain");
        host.tick(200);

        SnowPiles data = SnowPiles.get(host.level);
        List<BlockPos> piles = new ArrayList<>();
        int powder = 0;
        for (int x = -32; x <= 32; x++) {
            for (int z = -32; z <= 32; z++) {
                BlockPos p = new BlockPos(x, 1, z);
                BlockState s = host.level.getBlockState(p);
                // Precedence reads (not snow block and not powder) or ownBlock, so it skips
                // non-piles and the hand-placed block.
                if (!s.is(Blocks.SNOW_BLOCK) && !s.is(Blocks.POWDER_SNOW) || p.equals(ownBlock)) continue;
                piles.add(p);
                if (s.is(Blocks.POWDER_SNOW)) powder++;
                assertTrue(data.remembers(p), p::toString);
                assertFalse(Math.abs(p.getX() - built.getX()) <= 1 && Math.abs(p.getZ() - built.getZ()) <= 1,
                        () -> p + " piled beside planks");
            }
        }
        // Over 100 piles among the 65x65 spots, with powder neither absent nor universal.
        assertTrue(piles.size() > 100 && powder > 0 && powder < piles.size(), piles.size() + " piles, " + powder + " powder");
        assertEquals(SNOW_7, host.level.getBlockState(ownBlock.above()), "snow piled two blocks deep");
        assertFalse(data.remembers(ownBlock));

        // Warm on the east half (x > 0), still cold on the west; it stops snowing.
        host.run("/weather clear");
        // Only x 1..32 warms, so x -32..0 stays cold; the weather is cleared first so that no new
        // piles grow.
        for (int x = 1; x <= 32; x++) {
            for (int z = -32; z <= 32; z++) host.level.setBiomeTemperature(x, z, 0.8F);
        }
        host.tick(400);
        int melted = 0;
        for (BlockPos p : piles) {
            BlockState s = host.level.getBlockState(p);
            boolean stillPile = s.is(Blocks.SNOW_BLOCK) || s.is(Blocks.POWDER_SNOW);
            // Registry and world must agree for every pile: a remembered spot is still a pile, and
            // a melted one is forgotten.
            assertEquals(stillPile, data.remembers(p), p::toString);
            if (p.getX() <= 0) assertTrue(stillPile, () -> p + " melted where it is still cold");
            else if (!stillPile) {
                // A melted pile reverts to exactly seven layers of snow.
                assertEquals(SNOW_7, s, p::toString);
                melted++;
            }
        }
        assertTrue(melted > 0, "no pile melted where it is warm");
    }

    @Test
    void aPuddleAPoolAndAPileRegisteredBeforeASaveAreKnownAfterTheReload() {
        BlockPos puddle = new BlockPos(3, 1, 3), pool = new BlockPos(-3, 0, 3), water = new BlockPos(-3, 0, -3);
        BlockPos pile = new BlockPos(3, 1, -3);
        Puddles.fromMeltedSnow(host.level, puddle);
        FloodPools.addPool(host.level, List.of(pool), 50L);
        host.setBlock(pile, SNOW_7);
        // grow must succeed on the seven-layer snow, so that the pile is registered before the
        // save.
        assertTrue(SnowPiles.grow(host.level, SnowPiles.get(host.level), pile, host.level.getRandom()));

        // A second level built from only what the data storage saved, so the checks below see what
        // survived serialisation.
        ServerLevel reloaded = new ServerLevel(1L, host.level.getDataStorage().save());
        assertTrue(Puddles.isPuddle(reloaded, puddle), "the puddle was forgotten");
        assertTrue(SnowPiles.get(reloaded).remembers(pile), "the snow pile was forgotten");
        // The pool's water (blocks are not part of saved data): it drains at the first check, other water stays.
        reloaded.setBlock(pool, Blocks.WATER.defaultBlockState(), 3);
        reloaded.setBlock(water, Blocks.WATER.defaultBlockState(), 3);
        // The loop advances the reloaded level by hand, time first and then the post-tick event;
        // 100 ticks reach the first pool check.
        for (int t = 0; t < 100; t++) {
            reloaded.tickTime();
            NeoForge.EVENT_BUS.post(new LevelTickEvent.Post(reloaded));
        }
        assertTrue(reloaded.getBlockState(pool).isAir(), "the flood pool was forgotten");
        // The unregistered control water must still be a source after that check.
        assertTrue(isSource(reloaded, water));
    }

    private boolean isSource(BlockPos pos) {
        return isSource(host.level, pos);
    }

    private static boolean isSource(ServerLevel level, BlockPos pos) {
        // Needs both a water block and a source fluid, so flowing water and waterlogged blocks do
        // not count.
        return level.getBlockState(pos).is(Blocks.WATER) && level.getFluidState(pos).isSource();
    }

    private static List<BlockPos> puddles(ServerLevel level) {
        List<BlockPos> found = new ArrayList<>();
        // Scans y 0 and 1, the dips and the surface; immutable() copies each hit because
        // betweenClosed reuses one mutable position.
        for (BlockPos p : BlockPos.betweenClosed(new BlockPos(-32, 0, -32), new BlockPos(32, 1, 32))) {
            if (Puddles.isPuddle(level, p)) found.add(p.immutable());
        }
        return found;
    }
}
