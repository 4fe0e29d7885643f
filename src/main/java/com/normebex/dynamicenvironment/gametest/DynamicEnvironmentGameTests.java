package com.normebex.dynamicenvironment.gametest;

import com.normebex.dynamicenvironment.Config;
import com.normebex.dynamicenvironment.DynamicEnvironment;
import com.normebex.dynamicenvironment.ModTags;
import com.normebex.dynamicenvironment.block.ModBlocks;
import com.normebex.dynamicenvironment.cyclones.Cyclones;
import com.normebex.dynamicenvironment.earthquakes.Earthquakes;
import com.normebex.dynamicenvironment.item.ModItems;
import com.normebex.dynamicenvironment.rockfalls.RockFalls;
import com.normebex.dynamicenvironment.sinkholes.Sinkholes;
import com.normebex.dynamicenvironment.trees.TreeFalls;
import com.normebex.dynamicenvironment.tsunamis.Tsunamis;
import com.normebex.dynamicenvironment.water.FloodPools;
import com.normebex.dynamicenvironment.water.Puddles;
import com.normebex.dynamicenvironment.water.Shoreline;
import com.normebex.dynamicenvironment.waves.Waves;
import com.normebex.dynamicenvironment.world.Breezes;
import com.normebex.dynamicenvironment.world.Chunks;
import com.normebex.dynamicenvironment.world.Grounding;
import com.normebex.dynamicenvironment.world.SnowPiles;
import com.normebex.dynamicenvironment.world.VillagerAlarm;
import com.normebex.dynamicenvironment.world.Wind;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.animal.Pig;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.schedule.Activity;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.SnowLayerBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.neoforged.neoforge.common.Tags;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/**
 * In-game tests. Each test builds a small scene inside its own 16³ box and checks
 * the visible result against the real server.
 */
@GameTestHolder("dynamicenvironment")
@PrefixGameTestTemplate(false)
public class DynamicEnvironmentGameTests {

    /**
     * With template prefixing switched off, this name is used as is rather than prefixed with the
     * class name. Every test builds its scene by hand inside it.
     */
    private static final String EMPTY = "empty16"; // empty 16³ template
    private static final int ISLAND_SIZE = 64;
    private static final int ISLAND_Y = 216;

    /**
     * Puts a 16³ box at the structure origin: stone floor at y=0, stone walls at y=1..6
     * around an air interior, and a glowstone ceiling at y=7.
     */
    private static void buildBox(GameTestHelper helper) {
        // Covers local x and z 0..15 and y 0..7. The outer ring is stone wall, so the usable
        // interior is x and z 1..14, y 1..6. The glowstone ceiling roofs every column, so tests
        // that need open sky decide it with their own predicate.
        for (int x = 0; x < 16; x++) {
            for (int z = 0; z < 16; z++) {
                helper.setBlock(new BlockPos(x, 0, z), Blocks.STONE);
                helper.setBlock(new BlockPos(x, 7, z), Blocks.GLOWSTONE);
                if (x == 0 || x == 15 || z == 0 || z == 15) {
                    for (int y = 1; y <= 6; y++) helper.setBlock(new BlockPos(x, y, z), Blocks.STONE);
                } else {
                    for (int y = 1; y <= 6; y++) helper.setBlock(new BlockPos(x, y, z), Blocks.AIR);
                }
            }
        }
    }

    /** A wave rolls water in over a sandy shore, holds, and drains off completely. */
    @GameTest(template = EMPTY, timeoutTicks = 600)
    public static void waveRollsInThenDrainsCompletely(GameTestHelper helper) {
        buildBox(helper);
        for (int x = 1; x <= 14; x++) {
            for (int z = 1; z <= 14; z++) {
                // Sea at x ≤ 7 and sand shore at x ≥ 8, both at y = 1, so any wave water shows up
                // at y = 2 and above.
                helper.setBlock(new BlockPos(x, 1, z), x <= 7 ? Blocks.WATER : Blocks.SAND);
            }
        }
        int reach = 4;
        List<BlockPos> feeds = new ArrayList<>();
        // Feed points stand one above the first sand column, x = 8. With reach 4 the wave covers x
        // = 8..11.
        for (int z = 4; z <= 11; z++) feeds.add(helper.absolutePos(new BlockPos(8, 2, z)));
        Waves.startWave(helper.getLevel(), feeds, reach);

        // Check times follow the configured speeds. For example, 5 ticks per block and a 40-tick
        // hold give rollIn = 20, fullTick = 40 (mid-hold) and drainedTick = 260, the last with 200
        // ticks of slack. Math.max keeps the mid-hold check at least one tick past roll-in when
        // the hold is 0 or 1 tick.
        int rollIn = reach * Config.waveTicksPerBlock;
        int fullTick = rollIn + Math.max(1, Config.waveHoldTicks / 2);
        int drainedTick = rollIn + Config.waveHoldTicks + 200;

        helper.runAtTickTime(fullTick, () -> {
            // During the hold, every column the wave reaches carries flowing water that
            // never gets deeper inland.
            for (int z = 4; z <= 11; z++) {
                // Starting at Integer.MAX_VALUE lets the first column pass. Each later column's
                // amount must be no greater than the one seaward of it.
                int previous = Integer.MAX_VALUE;
                for (int k = 0; k < reach; k++) {
                    BlockPos pos = new BlockPos(8 + k, 2, z);
                    FluidState fluid = helper.getBlockState(pos).getFluidState();
                    if (!fluid.is(FluidTags.WATER)) helper.fail("No wave water at " + pos + " (k=" + k + ")");
                    if (fluid.isSource()) helper.fail("Wave made a SOURCE block at " + pos);
                    if (fluid.getAmount() > previous) helper.fail("Wave gets deeper inland at " + pos);
                    previous = fluid.getAmount();
                }
            }
        });

        helper.runAtTickTime(drainedTick, () -> {
            // Drained: nothing left above the ground, and the shore is still sand.
            for (int x = 1; x <= 14; x++) {
                for (int z = 1; z <= 14; z++) {
                    // Only y 2..3 is checked, since the sea itself lies at y = 1.
                    for (int y = 2; y <= 3; y++) {
                        BlockState state = helper.getBlockState(new BlockPos(x, y, z));
                        if (!state.isAir()) helper.fail("Leftover " + state + " at " + new BlockPos(x, y, z));
                    }
                    BlockState ground = helper.getBlockState(new BlockPos(x, 1, z));
                    // Only the shore is checked; columns x ≤ 7 are still sea.
                    if (x >= 8 && !ground.is(Blocks.SAND)) {
                        helper.fail("Shore changed to " + ground + " at x=" + x + " z=" + z);
                    }
                }
            }
            helper.succeed();
        });
    }

    /**
     * Dropped seeds plant themselves as self-sown wheat on grass, as normal wheat on
     * farmland, and not at all on stone.
     */
    @GameTest(template = EMPTY, timeoutTicks = 400)
    public static void seedsOnGrassBecomeSelfSownButFarmlandStaysNormal(GameTestHelper helper) {
        buildBox(helper);
        // A grass bed, a farmland bed with a water strip for hydration, and a stone bed.
        for (int x = 1; x <= 14; x++) {
            // Columns 4, 9 and 14 stay air from buildBox, so each bed stands alone. The water row
            // z = 5 lies inside the farmland bed.
            for (int z = 1; z <= 6; z++) {
                if (x <= 3) helper.setBlock(new BlockPos(x, 1, z), Blocks.GRASS_BLOCK);
                else if (x >= 5 && x <= 8) helper.setBlock(new BlockPos(x, 1, z),
                        z == 5 ? Blocks.WATER : Blocks.FARMLAND);
                else if (x >= 10 && x <= 13) helper.setBlock(new BlockPos(x, 1, z), Blocks.STONE);
            }
        }
        // One seed item per bed, over its z = 2 row.
        helper.spawnItem(Items.WHEAT_SEEDS, new BlockPos(2, 2, 2));
        helper.spawnItem(Items.WHEAT_SEEDS, new BlockPos(6, 2, 2));
        helper.spawnItem(Items.WHEAT_SEEDS, new BlockPos(11, 2, 2));

        // plantDelayTicks plus 60 ticks of slack.
        helper.runAtTickTime(Config.plantDelayTicks + 60, () -> {
            expectInPatch(helper, 1, 3, "grass", ModBlocks.SELF_SOWN_WHEAT.get(), Blocks.WHEAT);
            expectInPatch(helper, 5, 8, "farmland", Blocks.WHEAT, ModBlocks.SELF_SOWN_WHEAT.get());
            for (int x = 10; x <= 13; x++) {
                for (int z = 1; z <= 6; z++) {
                    BlockState above = helper.getBlockState(new BlockPos(x, 2, z));
                    if (!above.isAir()) helper.fail("Something planted on stone: " + above);
                }
            }
            helper.succeed();
        });
    }

    /**
     * A rock fall from a cave ceiling: the falling stone leaves holes in the ceiling
     * and cobblestone rubble on the floor, hurts a pig underneath, and stone bricks
     * stay in place.
     */
    @GameTest(template = EMPTY, timeoutTicks = 300)
    public static void caveCeilingRockFallHurtsAndLeavesRubble(GameTestHelper helper) {
        buildBox(helper);
        // Filling y 5 and 6 over the interior leaves a four-high cave at y 1..4.
        for (int x = 1; x <= 14; x++) {
            for (int z = 1; z <= 14; z++) {
                helper.setBlock(new BlockPos(x, 5, z), Blocks.STONE);
                helper.setBlock(new BlockPos(x, 6, z), Blocks.STONE); // a two-block-thick ceiling
            }
        }
        // The stone bricks are placed in the ceiling and still passed in as a rock, so the test
        // sees whether the fall leaves them.
        BlockPos bricks = new BlockPos(9, 5, 7);
        helper.setBlock(bricks, Blocks.STONE_BRICKS);

        // Spawned without free will, so the pig stays at (7,1,7), right under the first rock.
        Pig pig = helper.spawnWithNoFreeWill(EntityType.PIG, new BlockPos(7, 1, 7));
        float healthBefore = pig.getHealth();

        // Each rock falls from its own position.
        List<RockFalls.Rock> rocks = new ArrayList<>();
        for (BlockPos rel : List.of(new BlockPos(7, 5, 7), new BlockPos(8, 5, 7), bricks)) {
            BlockPos abs = helper.absolutePos(rel);
            rocks.add(new RockFalls.Rock(abs, abs));
        }
        RockFalls.startRockFall(helper.getLevel(), rocks, 10);

        helper.runAtTickTime(120, () -> {
            helper.assertBlockPresent(Blocks.AIR, new BlockPos(7, 5, 7));
            helper.assertBlockPresent(Blocks.AIR, new BlockPos(8, 5, 7));
            helper.assertBlockPresent(Blocks.STONE_BRICKS, bricks); // bricks do not fall
            // The fallen stone lands as rubble on the floor.
            helper.assertBlockPresent(Blocks.COBBLESTONE, new BlockPos(8, 1, 7));
            // Written as a negated less-than so that a NaN health also fails.
            if (!(pig.getHealth() < healthBefore)) helper.fail("The pig under the rock fall was not hurt");
            helper.succeed();
        });
    }

    /**
     * A tsunami: the sea draws back, then the wall runs inland, smashes a glass pane
     * but not a stone block, and drains off again on schedule.
     */
    @GameTest(template = EMPTY, timeoutTicks = 1200, batch = "tsunami_1")
    public static void tsunamiSmashesFragileBlocksThenDrainsCompletely(GameTestHelper helper) {
        buildBox(helper);
        // Sea in the west, sand beach in the east, a glass pane in the wall's path
        // and a stone block further inland.
        for (int x = 1; x <= 14; x++) {
            for (int z = 1; z <= 14; z++) {
                // Sea at x 1..4 and beach at x 5..14, all at y = 1.
                helper.setBlock(new BlockPos(x, 1, z), x <= 4 ? Blocks.WATER : Blocks.SAND);
            }
        }
        BlockPos pane = new BlockPos(9, 2, 7);
        BlockPos stone = new BlockPos(11,2,9);
        helper.setBlock(pane, Blocks.GLASS_PANE);
        helper.setBlock(stone, Blocks.STONE);

        List<BlockPos> coast = new ArrayList<>();
        // Coast points are one above the first beach column, x = 5, z 2..13. Reach 10 carries the
        // wall to x = 14, next to the inner wall.
        for (int z = 2; z <= 13; z++) coast.add(helper.absolutePos(new BlockPos(5, 2, z)));
        final int height = 3;
        final int reach = 10;
        if (!Tsunamis.start(helper.getLevel(), coast, height, reach)) {
            helper.fail("Tsunami did not start");
        }
        // The drawback comes first, then one step per block. For example, 40 drawback ticks, 4
        // ticks per block and a 30-tick hold give fullReach = 40 + 40 + 2 = 82 and drained = 40 +
        // (10 + 7) × 4 + 400 = 508. The integer division rounds the hold down to whole
        // block-steps.
        int wallStart = Config.tsunamiDrawbackTicks;
        int fullReach = wallStart + reach * Config.tsunamiTicksPerBlock + 2;
        int drained =
                wallStart + (reach + Config.tsunamiHoldTicks / Config.tsunamiTicksPerBlock)
                        * Config.tsunamiTicksPerBlock + 400;

        // Midway through the drawback, but never before tick 2. (4,1,7) is the sea column next to
        // the beach; at fullReach it must be a source again.
        helper.runAtTickTime(Math.max(2, wallStart / 2), () -> {
            if (!helper.getBlockState(new BlockPos(4, 1, 7)).isAir()) {
                helper.fail("Sea did not draw back");
            }
        });
        helper.runAtTickTime(fullReach, () -> {
            // The wall reached inland, the pane is smashed, the stone block is there.
            if (!helper.getBlockState(new BlockPos(12, 2, 5)).getFluidState().is(FluidTags.WATER)) {
                helper.fail("Wall did not reach inland");
            }
            if (helper.getBlockState(pane).is(Blocks.GLASS_PANE)) {
                helper.fail("Glass pane was not smashed");
            }
            helper.assertBlockPresent(Blocks.STONE, stone);
            // The wall is made of flowing water only.
            for (int x = 5; x <= 14; x++) {
                // Checks the space the wall passes through above the beach, x 5..14 and y 2..5.
                for (int y = 2; y <= 5; y++) {
                    for (int z = 1; z <= 14; z++) {
                        if (helper.getBlockState(new BlockPos(x, y, z)).getFluidState().isSource()) {
                            helper.fail("Tsunami made a SOURCE block at " + new BlockPos(x, y, z));
                        }
                    }
                }
            }
            // The sea is back after the drawback.
            if (!helper.getBlockState(new BlockPos(4, 1, 7)).getFluidState().isSource()) {
                helper.fail("Sea was not restored after the drawback");
            }
        });
        helper.runAtTickTime(drained, () -> {
            // y 2..6 is everything above the ground up to the ceiling.
            for (int x = 1; x <= 14; x++) {
                for (int y = 2; y <= 6; y++) {
                    for (int z = 1; z <= 14; z++) {
                        if (!helper.getBlockState(new BlockPos(x, y, z)).getFluidState().isEmpty()) {
                            helper.fail("Leftover water at " + new BlockPos(x, y, z));
                        }
                    }
                }
            }
            for (int x = 1; x <= 4; x++) {
                for (int z = 1; z <= 14; z++) {
                    if (!helper.getBlockState(new BlockPos(x, 1, z)).getFluidState().isSource()) {
                        helper.fail("Sea not full at " + new BlockPos(x, 1, z));
                    }
                }
            }
            helper.succeed();
        });
    }

    /**
     * After a tsunami, a natural dip in the ground keeps a pool of source water while
     * a dip with a built floor is drained completely.
     */
    @GameTest(template = EMPTY, timeoutTicks = 1200, batch = "tsunami_2")
    public static void tsunamiLeavesPoolOnlyInNaturalDips(GameTestHelper helper) {
        buildBox(helper);
        // Sea in the west, sand beach, one natural dip and one with a plank floor.
        for (int x = 1; x <= 14; x++) {
            for (int z = 1; z <= 14; z++) {
                helper.setBlock(new BlockPos(x, 1, z), x <= 4 ? Blocks.WATER : Blocks.SAND);
            }
        }
        // Both dips are sand removed at y = 1. The natural dip keeps the stone floor from buildBox
        // at y = 0; the built dip gets oak planks there instead, which is the only difference.
        for (int x = 10; x <= 11; x++) {
            for (int z = 5; z <= 6; z++) helper.setBlock(new BlockPos(x, 1, z), Blocks.AIR);  // natural
            for (int z = 10; z <= 11; z++) {                                                   // built
                helper.setBlock(new BlockPos(x, 1, z), Blocks.AIR);
                helper.setBlock(new BlockPos(x, 0, z), Blocks.OAK_PLANKS);
            }
        }
        List<BlockPos> coast = new ArrayList<>();
        for (int z = 2; z <= 13; z++) coast.add(helper.absolutePos(new BlockPos(5, 2, z)));
        if (!Tsunamis.start(helper.getLevel(), coast, 3, 10)) {
            helper.fail("Tsunami did not start");
        }
        // Uses 13 block-steps rather than the reach of 10, so the check falls later than in the
        // first tsunami test. With 40/4/30 ticks that is 40 + (13 + 7) × 4 + 400 = 520.
        int drained =
                Config.tsunamiDrawbackTicks
                        + (13 + Config.tsunamiHoldTicks / Config.tsunamiTicksPerBlock)
                        * Config.tsunamiTicksPerBlock + 400;
        helper.runAtTickTime(drained, () -> {
            for (int x = 10; x <= 11; x++) {
                for (int z = 5; z <= 6; z++) {
                    if (!helper.getBlockState(new BlockPos(x, 1, z)).getFluidState().isSource()) {
                        helper.fail("No flood pool in the natural dip at " + new BlockPos(x, 1, z));
                    }
                }
                for (int z = 10; z <= 11; z++) {
                    if (!helper.getBlockState(new BlockPos(x, 1, z)).getFluidState().isEmpty()) {
                        helper.fail("Water stayed in the built dip at " + new BlockPos(x, 1, z));
                    }
                }
            }
            for (int x = 5; x <= 14; x++) {
                for (int y = 2; y <= 6; y++) {
                    for (int z = 1; z <= 14; z++) {
                        if (!helper.getBlockState(new BlockPos(x, y, z)).getFluidState().isEmpty()) {
                            helper.fail("Leftover water above the beach at " + new BlockPos(x, y, z));
                        }
                    }
                }
            }
            helper.succeed();
        });
    }

    /**
     * A deep natural hole in the beach is filled with source water to the brim by a
     * tsunami, while nothing is left above the beach.
     */
    @GameTest(template = EMPTY, timeoutTicks = 1200, batch = "tsunami_3")
    public static void tsunamiFillsDeepHoleToTheBrim(GameTestHelper helper) {
        buildBox(helper);
        // Stone up to y=4, sea and beach at y=5, and a hole down to the floor.
        for (int x = 1; x <= 14; x++) {
            for (int z = 1; z <= 14; z++) {
                // Raises the ground top to y = 5: stone at y 1..4, with sea at x ≤ 4 and sand at x
                // ≥ 5 on top.
                for (int y = 1; y <= 4; y++) helper.setBlock(new BlockPos(x, y, z), Blocks.STONE);
                helper.setBlock(new BlockPos(x, 5, z), x <= 4 ? Blocks.WATER : Blocks.SAND);
            }
        }
        // The hole is 2 × 2 and five deep, from the beach surface down to the stone floor at y =
        // 0.
        for (int x = 10; x <= 11; x++) {
            for (int z = 5; z <= 6; z++) {
                for (int y = 1; y <= 5; y++) helper.setBlock(new BlockPos(x, y, z), Blocks.AIR);
            }
        }
        List<BlockPos> coast = new ArrayList<>();
        // Coast points sit one above the raised beach, at y = 6, and the wall height is 1 here.
        for (int z = 2; z <= 13; z++) coast.add(helper.absolutePos(new BlockPos(5, 6, z)));
        if (!Tsunamis.start(helper.getLevel(), coast, 1, 10)) {
            helper.fail("Tsunami did not start");
        }
        int drained =
                Config.tsunamiDrawbackTicks
                        + (13 + Config.tsunamiHoldTicks / Config.tsunamiTicksPerBlock)
                        * Config.tsunamiTicksPerBlock + 400;
        helper.runAtTickTime(drained, () -> {
            // The hole is full of source water to the brim.
            for (int x = 10; x <= 11; x++) {
                for (int z = 5; z <= 6; z++) {
                    for (int y = 1; y <= 5; y++) {
                        if (!helper.getBlockState(new BlockPos(x, y, z)).getFluidState().isSource()) {
                            helper.fail("Deep hole not filled at " + new BlockPos(x, y, z));
                        }
                    }
                }
            }
            // Only y = 6, the layer directly above the raised beach, is checked.
            for (int x = 5; x <= 14; x++) {
                for (int z = 1; z <= 14; z++) {
                    if (!helper.getBlockState(new BlockPos(x, 6, z)).getFluidState().isEmpty()) {
                        helper.fail("Leftover water above the beach at " + new BlockPos(x, 6, z));
                    }
                }
            }
            helper.succeed();
        });
    }

    /** A registered flood pool stays for a while, then dries up. */
    @GameTest(template = EMPTY, timeoutTicks = 400)
    public static void floodPoolDriesUp(GameTestHelper helper) {
        buildBox(helper);
        for (int x = 1; x <= 14; x++) {
            // A solid stone layer at y = 1. The pool replaces one stone, so it is walled in on all
            // four sides and has stone below.
            for (int z = 1; z <= 14; z++) helper.setBlock(new BlockPos(x, 1, z), Blocks.STONE);
        }
        BlockPos pool = new BlockPos(7, 1, 7);
        helper.setBlock(pool, Blocks.WATER);
        FloodPools.addPool(helper.getLevel(), List.of(helper.absolutePos(pool)), 40L);

        helper.runAtTickTime(20, () -> {
            if (!helper.getBlockState(pool).getFluidState().isSource()) {
                helper.fail("Pool dried up too early");
            }
        });
        helper.runAtTickTime(250, () -> {
            helper.assertBlockPresent(Blocks.AIR, pool);
            helper.succeed();
        });
    }

    /** Like {@link #buildBox}, but with solid ground topped with grass up to y=5. */
    private static void buildGround(GameTestHelper helper) {
        // Leaves only y = 6 as air under the ceiling, so the grass at y = 5 is the surface for the
        // sinkhole and crack tests.
        buildBox(helper);
        for (int x = 1; x <= 14; x++) {
            for (int z = 1; z <= 14; z++) {
                for (int y = 1; y <= 4; y++) helper.setBlock(new BlockPos(x, y, z), Blocks.STONE);
                helper.setBlock(new BlockPos(x, 5, z), Blocks.GRASS_BLOCK);
            }
        }
    }

    /**
     * A sinkhole opens the ground above a cave, drops rubble into it, and spares the
     * built blocks and ground away from the hole.
     */
    @GameTest(template = EMPTY, timeoutTicks = 300)
    public static void sinkholeOpensIntoCaveAndSparesBuilds(GameTestHelper helper) {
        buildGround(helper);
        // A cave under the site.
        for (int x = 3; x <= 12; x++) {
            // The cave spans x and z 3..12 at y 1..2. Above it lies stone at y 3..4 and grass at y
            // 5.
            for (int z = 3; z <= 12; z++) {
                for (int y = 1; y <= 2; y++) helper.setBlock(new BlockPos(x, y, z), Blocks.AIR);
            }
        }
        // Planks on the surface away from the hole: built blocks are spared.
        BlockPos planks = new BlockPos(12, 5, 12);
        helper.setBlock(planks, Blocks.OAK_PLANKS);

        // The surface is the grass at (7,5,7). The last argument is the absolute y of the cave's
        // top layer.
        Sinkholes.Site site = new Sinkholes.Site(helper.absolutePos(new BlockPos(7, 5, 7)), 2,
                helper.absolutePos(new BlockPos(7, 2, 7)).getY());
        Sinkholes.start(helper.getLevel(), site, 5);

        helper.runAtTickTime(120, () -> {
            // The column above the cave is open.
            for (int y = 3; y <= 5; y++) {
                helper.assertBlockPresent(Blocks.AIR, new BlockPos(7, y, 7));
            }
            // Any block at the cave floor under the hole counts as fallen rubble.
            if (helper.getBlockState(new BlockPos(7, 1, 7)).isAir()) {
                helper.fail("No rubble fell into the cave");
            }
            helper.assertBlockPresent(Blocks.OAK_PLANKS, planks);
            // (12,5,7) is grass over the cave's edge and must stay.
            helper.assertBlockPresent(Blocks.GRASS_BLOCK, new BlockPos(12, 5, 7));
            helper.succeed();
        });
    }

    /** An earthquake crack runs through the ground, leaves built blocks standing and stays shallow. */
    @GameTest(template = EMPTY, timeoutTicks = 100)
    public static void earthquakeCrackSkipsBuiltBlocks(GameTestHelper helper) {
        buildGround(helper);
        // A plank wall across the crack's path.
        for (int z = 5; z <= 9; z++) {
            // These planks replace the grass across the crack's eastward path from x = 4.
            helper.setBlock(new BlockPos(8, 5, z), Blocks.OAK_PLANKS);
        }

        // Runs synchronously, so the count is known before any tick; the lambda can use it because
        // it is effectively final.
        int removed = Earthquakes.crackAt(helper.getLevel(), helper.absolutePos(new BlockPos(4, 5, 7)),
                Direction.EAST, 7, 3);

        helper.runAtTickTime(5, () -> {
            if (removed < 3) helper.fail("Crack removed only " + removed + " blocks");
            for (int z = 5; z <= 9; z++) {
                helper.assertBlockPresent(Blocks.OAK_PLANKS, new BlockPos(8, 5, z));
            }
            // The crack never reaches the bottom layer.
            for (int x = 1; x <= 14; x++) {
                // y = 1 is the lowest ground layer; air there means the crack cut through all of
                // it.
                for (int z = 1; z <= 14; z++) {
                    if (helper.getBlockState(new BlockPos(x, 1, z)).isAir()) {
                        helper.fail("Crack went too deep at x=" + x + " z=" + z);
                    }
                }
            }
            helper.succeed();
        });
    }

    /**
     * Plain glass and glass panes shatter in an earthquake while the reinforced kinds
     * hold. The break chance is pinned to 1.0 so every breakable block breaks.
     */
    @GameTest(template = EMPTY, timeoutTicks = 200, batch = "quake_1")
    public static void earthquakeShattersGlassButNotReinforcedGlass(GameTestHelper helper) {
        buildBox(helper);
        BlockPos glass = new BlockPos(5, 1, 5);
        BlockPos pane = new BlockPos(5, 1, 9);
        BlockPos reinforced = new BlockPos(9, 1, 5);
        BlockPos reinforcedPane = new BlockPos(9, 1, 9);
        helper.setBlock(glass, Blocks.GLASS);
        helper.setBlock(pane, Blocks.GLASS_PANE);
        helper.setBlock(reinforced, ModBlocks.REINFORCED_GLASS.get());
        helper.setBlock(reinforcedPane, ModBlocks.REINFORCED_GLASS_PANE.get());

        // Only the glass matters here: no rock falls, no cracks, no sinkhole, no tsunami.
        double breakChance = Config.quakeBreakChance;
        int rockFalls = Config.quakeMaxRockFalls;
        int cracks = Config.quakeMaxCracks;
        double sinkhole = Config.quakeSinkholeChance;
        double tsunami = Config.quakeTsunamiChance;
        // Config fields are static and shared by every test. The overrides are meant to last only
        // for the start call below.
        Config.quakeBreakChance = 1.0;
        Config.quakeMaxRockFalls = 0;
        Config.quakeMaxCracks = 0;
        Config.quakeSinkholeChance = 0;
        Config.quakeTsunamiChance = 0;
        boolean started = Earthquakes.start(helper.getLevel(), helper.absolutePos(new BlockPos(7, 1, 7)), 60);
        // Restored right after start returns, before any tick runs and before the fail check. Fail
        // throws, so a restore placed after it would be skipped.
        Config.quakeBreakChance = breakChance;
        Config.quakeMaxRockFalls = rockFalls;
        Config.quakeMaxCracks = cracks;
        Config.quakeSinkholeChance = sinkhole;
        Config.quakeTsunamiChance = tsunami;
        if (!started) helper.fail("Earthquake did not start");

        helper.runAtTickTime(100, () -> {
            helper.assertBlockPresent(Blocks.AIR, glass);
            helper.assertBlockPresent(Blocks.AIR, pane);
            helper.assertBlockPresent(ModBlocks.REINFORCED_GLASS.get(), reinforced);
            helper.assertBlockPresent(ModBlocks.REINFORCED_GLASS_PANE.get(), reinforcedPane);
            helper.succeed();
        });
    }

    /**
     * Builds the grounding scene and returns a {@link Grounding} that takes the test
     * floor as the ground height.
     *
     * <ul>
     *   <li>{@code (7,4,7)} — glass on a floating stone platform that touches no
     *       ground;</li>
     *   <li>{@code (11,4,11)} — glass on top of a 3-block pillar that stands on the
     *       floor;</li>
     *   <li>{@code (3,1,3)} — glass standing on the floor itself.</li>
     * </ul>
     */
    private static Grounding buildFloatingScene(GameTestHelper helper) {
        buildBox(helper);
        // A 3 × 3 stone platform at y = 3, with only air beneath it.
        for (int x = 6; x <= 8; x++) {
            for (int z = 6; z <= 8; z++) helper.setBlock(new BlockPos(x, 3, z), Blocks.STONE);
        }
        helper.setBlock(new BlockPos(7, 4, 7), Blocks.GLASS);
        // The pillar stands on the stone floor at y 1..3.
        for (int y = 1; y <= 3; y++) helper.setBlock(new BlockPos(11, y, 11), Blocks.STONE);
        helper.setBlock(new BlockPos(11, 4, 11), Blocks.GLASS);
        helper.setBlock(new BlockPos(3, 1, 3), Blocks.GLASS);

        // floorY is the absolute y of the structure origin, the stone floor. The lambda reports it
        // for every column, so only blocks connected down to the floor count as grounded.
        int floorY = helper.absolutePos(BlockPos.ZERO).getY();
        return new Grounding(helper.getLevel(), (x, z) -> floorY);
    }

    /**
     * With the ground height pinned far below, the first walk is the worst case and
     * must stay within its limit; repeated checks across the same structure reuse that
     * answer instead of walking again.
     */
    @GameTest(template = EMPTY, timeoutTicks = 20)
    public static void groundingDoesNotRepeatExpensiveWalks(GameTestHelper helper) {
        buildBox(helper);
        // Ground height -10000 for every column means no walk can end by finding ground. The first
        // walk therefore runs until its limit.
        Grounding grounding = new Grounding(helper.getLevel(), (x, z) -> -10000);

        // Everything runs within the first tick; the timing is only logged.
        long start = System.nanoTime();
        if (grounding.isGrounded(helper.absolutePos(new BlockPos(0, 0, 0)))) {
            helper.fail("Counted as grounded with no ground");
        }
        long firstWalk = grounding.blocksVisited();
        // Repeat checks at many spots across the same structure.
        for (int i = 0; i < 60; i++) {
            // Spreads 60 start points over the floor with x = i mod 16 and z = 7i mod 16. Because
            // 7 and 16 share no factor, any 16 consecutive i give 16 different z; i = 3, for
            // example, gives (3, 0, 5).
            BlockPos pos = new BlockPos(i % 16, 0, (i * 7) % 16);
            if (grounding.isGrounded(helper.absolutePos(pos))) {
                helper.fail("Counted as grounded with no ground at " + pos);
            }
        }
        long total = grounding.blocksVisited();
        long millis = (System.nanoTime() - start) / 1_000_000;

        DynamicEnvironment.LOGGER.info(
                "[GameTest] grounding worst case: first walk {} blocks, 60 repeat checks added {} blocks, {} ms in total",
                firstWalk, total - firstWalk, millis
        );
        // A single walk may visit at most 8192 blocks, and all 60 repeat checks together may add
        // at most 1000 more.
        if (firstWalk > 8192L) helper.fail("First walk went past its limit: " + firstWalk);
        // The repeat checks must reuse the first answer.
        if (total - firstWalk > 1000) {
            helper.fail("Repeat checks walked " + (total - firstWalk) + " more blocks instead of reusing the answer");
        }
        helper.succeed();
    }

    /**
     * Asking for the ground height once per chunk instead of once per column cuts the
     * number of lookups for a full walk, and a walk against the real generator stays
     * within a small number of lookups.
     */
    @GameTest(template = EMPTY, timeoutTicks = 20)
    public static void groundingAsksForGroundHeightPerChunk(GameTestHelper helper) {
        buildBox(helper);

        // No ground anywhere, so both walks go as far as they can.
        Grounding perChunk = new Grounding(helper.getLevel(), (x, z) -> -10000, true);
        // The third argument picks per-chunk (true) or per-column (false) height lookups, as the
        // test name reads.
        Grounding perColumn = new Grounding(helper.getLevel(), (x, z) -> -10000, false);
        BlockPos start0 = helper.absolutePos(new BlockPos(0, 0, 0));
        if (perChunk.isGrounded(start0) || perColumn.isGrounded(start0)) {
            helper.fail("Counted as grounded with no ground");
        }
        DynamicEnvironment.LOGGER.info(
                "[GameTest] ground height lookups for one full walk: {} per chunk vs {} per column",
                perChunk.heightLookups(), perColumn.heightLookups()
        );
        // The per-chunk walk must ask at most a fifth as often; 40 per-column lookups allow at
        // most 8 per chunk.
        if (perChunk.heightLookups() * 5 > perColumn.heightLookups()) {
            helper.fail("Per-chunk walk asked " + perChunk.heightLookups() + " times vs "
                    + perColumn.heightLookups() + " per column");
        }

        // The same walk, per chunk, against the real generator.
        Grounding real = new Grounding(helper.getLevel(),
                (x, z) -> Grounding.generatedGroundHeight(helper.getLevel(), x, z), true);
        long start = System.nanoTime();
        // Starts at the ceiling corner (0, 7, 0). The result is ignored; only the lookup count is
        // checked.
        real.isGrounded(helper.absolutePos(new BlockPos(0, 7, 0)));
        long millis = (System.nanoTime() - start) / 1_000_000;
        DynamicEnvironment.LOGGER.info(
                "[GameTest] grounding with the real generator: {} height lookups, {} blocks, {} ms",
                real.heightLookups(), real.blocksVisited(), millis
        );
        if (real.heightLookups() > 100) {
            helper.fail("Real walk asked for the ground height " + real.heightLookups() + " times");
        }
        helper.succeed();
    }

    /**
     * Checking whether a chunk is ready, and the shoreline water check, never load a
     * chunk that is not already loaded.
     */
    @GameTest(template = EMPTY, timeoutTicks = 20)
    public static void chunksReadyNeverLoadsAChunk(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        // A million blocks out on both x and z, far from any loaded area.
        BlockPos far = helper.absolutePos(BlockPos.ZERO).offset(1_000_000, 0, 1_000_000);

        if (Chunks.isReady(level, far)) helper.fail("A far, unloaded chunk counted as ready");
        // Shifting by 4 gives the chunk coordinate. getChunkNow returns only a chunk already
        // loaded, so a non-null result means the check loaded it. The same test is repeated after
        // the water check.
        if (level.getChunkSource().getChunkNow(far.getX() >> 4, far.getZ() >> 4) != null) {
            helper.fail("Checking loaded the far chunk");
        }
        // Loaded chunks still count as ready.
        if (!Chunks.isReady(level, helper.absolutePos(BlockPos.ZERO))) {
            helper.fail("The test's own chunk counted as not ready");
        }
        // The water check must not load the chunk either.
        if (Shoreline.isWaterSource(level, far)) helper.fail("Water check read an unloaded chunk");
        if (level.getChunkSource().getChunkNow(far.getX() >> 4, far.getZ() >> 4) != null) {
            helper.fail("The water check loaded the far chunk");
        }
        helper.succeed();
    }

    /**
     * Grounding tells glass on a floating platform from glass on a pillar or on the
     * floor, and standing on the platform from standing on the pillar.
     */
    @GameTest(template = EMPTY, timeoutTicks = 20)
    public static void groundingTellsFloatingFromGrounded(GameTestHelper helper) {
        Grounding grounding = buildFloatingScene(helper);
        if (grounding.isGrounded(helper.absolutePos(new BlockPos(7, 4, 7)))) {
            helper.fail("Floating glass counted as grounded");
        }
        if (!grounding.isGrounded(helper.absolutePos(new BlockPos(11, 4, 11)))) {
            helper.fail("Glass on a pillar counted as floating");
        }
        if (!grounding.isGrounded(helper.absolutePos(new BlockPos(3, 1, 3)))) {
            helper.fail("Glass on the floor counted as floating");
        }
        // Standing on the floating platform is not standing on ground; standing on
        // the pillar is.
        if (grounding.isStandingOnGround(helper.absolutePos(new BlockPos(7, 5, 7)))) {
            helper.fail("Standing on the floating platform counted as ground");
        }
        // Standing positions are one above the block stood on: (11,5,11) is on the pillar glass,
        // just as (7,5,7) is on the platform glass.
        if (!grounding.isStandingOnGround(helper.absolutePos(new BlockPos(11, 5, 11)))) {
            helper.fail("Standing on the pillar counted as floating");
        }
        helper.succeed();
    }

    /** A villager near the alarm hears it like a bell and goes into hiding. */
    @GameTest(template = EMPTY, timeoutTicks = 40)
    public static void villagersTakeCoverWhenTheAlarmSounds(GameTestHelper helper) {
        buildBox(helper);
        // Spawned with its AI on, so its brain runs and can switch to hiding.
        Villager villager = helper.spawn(EntityType.VILLAGER, new BlockPos(7, 1, 7));
        // The predicate accepts every entity.
        VillagerAlarm.sound(
                helper.getLevel(), helper.absolutePos(new BlockPos(7, 1, 7)), 8, e -> true);
        helper.runAtTickTime(20, () -> {
            if (!villager.getBrain().hasMemoryValue(MemoryModuleType.HEARD_BELL_TIME)) {
                helper.fail("Villager did not hear the alarm");
            }
            if (!villager.getBrain().isActive(Activity.HIDE)) {
                helper.fail("Villager heard the alarm but is not hiding");
            }
            helper.succeed();
        });
    }

    /**
     * An earthquake leaves the floating platform alone: its glass stays and the
     * villager on it is not warned, while glass on the ground breaks and the villager
     * on the ground is warned.
     */
    @GameTest(template = EMPTY, timeoutTicks = 200, batch = "quake_2")
    public static void earthquakeLeavesFloatingBuildsAlone(GameTestHelper helper) {
        Grounding grounding = buildFloatingScene(helper);
        // One villager on the ground, one on the floating platform; no AI so they stay put.
        Villager onGround = helper.spawn(EntityType.VILLAGER, new BlockPos(3, 1, 9));
        // (6,4,6) stands on the platform's corner block at y = 3.
        Villager floating = helper.spawn(EntityType.VILLAGER, new BlockPos(6, 4, 6));
        onGround.setNoAi(true);
        floating.setNoAi(true);

        // Same save, override and restore around the start call as in the glass test.
        double breakChance = Config.quakeBreakChance;
        int rockFalls = Config.quakeMaxRockFalls;
        int cracks = Config.quakeMaxCracks;
        double sinkhole = Config.quakeSinkholeChance;
        double tsunami = Config.quakeTsunamiChance;
        Config.quakeBreakChance = 1.0;
        Config.quakeMaxRockFalls = 0;
        Config.quakeMaxCracks = 0;
        Config.quakeSinkholeChance = 0;
        Config.quakeTsunamiChance = 0;
        boolean started = Earthquakes.start(
                helper.getLevel(), helper.absolutePos(new BlockPos(7, 1, 7)), 60, grounding);
        Config.quakeBreakChance = breakChance;
        Config.quakeMaxRockFalls = rockFalls;
        Config.quakeMaxCracks = cracks;
        Config.quakeSinkholeChance = sinkhole;
        Config.quakeTsunamiChance = tsunami;
        if (!started) helper.fail("Earthquake did not start");
        // Only the villager on the ground is warned.
        MemoryModuleType<Long> heardBell = MemoryModuleType.HEARD_BELL_TIME;
        // Checked straight after start and before any tick, so the warning must already have been
        // given during the start call.
        if (!onGround.getBrain().hasMemoryValue(heardBell)) {
            helper.fail("Villager on the ground was not warned");
        }
        if (floating.getBrain().hasMemoryValue(heardBell)) {
            helper.fail("Villager on the floating platform was warned");
        }

        helper.runAtTickTime(100, () -> {
            helper.assertBlockPresent(Blocks.GLASS, new BlockPos(7, 4, 7));
            // Glass on the pillar and on the floor is grounded and must have broken.
            helper.assertBlockPresent(Blocks.AIR, new BlockPos(11, 4, 11));
            helper.assertBlockPresent(Blocks.AIR, new BlockPos(3, 1, 3));
            helper.succeed();
        });
    }

    /**
     * A cyclone blows an armor stand downwind and shatters glass only out in the
     * open; under the roof nothing moves or breaks, and reinforced glass holds.
     */
    @GameTest(template = EMPTY, timeoutTicks = 200, batch = "cyclone_1")
    public static void cycloneBlowsAndShattersOnlyOutInTheOpen(GameTestHelper helper) {
        buildBox(helper);
        // Only columns west of local x=8 count as open, in world coordinates.
        int roofFromX = helper.absolutePos(new BlockPos(8, 0, 0)).getX();
        BlockPos openGlass = new BlockPos(3, 1, 10);
        BlockPos reinforced = new BlockPos(5, 1, 10);
        BlockPos shelteredGlass = new BlockPos(12, 1, 10);
        helper.setBlock(openGlass, Blocks.GLASS);
        helper.setBlock(reinforced, ModBlocks.REINFORCED_GLASS.get());
        helper.setBlock(shelteredGlass, Blocks.GLASS);

        ArmorStand open = helper.spawn(EntityType.ARMOR_STAND, new BlockPos(3, 1, 3));
        ArmorStand sheltered = helper.spawn(EntityType.ARMOR_STAND, new BlockPos(12, 1, 3));
        // Only z is compared, since the wind is expected along +z.
        double openZ = open.getZ();
        double shelteredZ = sheltered.getZ();

        double breakChance = Config.cycloneBreakChance;
        Config.cycloneBreakChance = 1.0;
        List<BlockPos> arms = List.of(
                helper.absolutePos(new BlockPos(4, 1, 10)),
                helper.absolutePos(new BlockPos(12, 1, 10)));
        // The open predicate receives world positions, which is why roofFromX is converted to an
        // absolute x.
        boolean started = Cyclones.startForTest(helper.getLevel(), arms, 400,
                Math.PI / 2, pos -> pos.getX() < roofFromX, 3);
        // Restored before fail, which throws.
        if (!started) {
            Config.cycloneBreakChance = breakChance;
            helper.fail("Cyclone did not start");
        }
        helper.runAtTickTime(100, () -> {
            Config.cycloneBreakChance = breakChance;
            // The storm is stopped and the setting restored before any assertion, so a failure
            // leaves neither behind. Cyclones.stop takes only the level.
            Cyclones.stop(helper.getLevel());
            if (open.getZ() - openZ < 1.0) {
                helper.fail("The armor stand out in the open was not blown downwind (moved " + (open.getZ() - openZ) + ")");
            }
            if (Math.abs(sheltered.getZ() - shelteredZ) > 0.2) {
                helper.fail("The sheltered armor stand was blown about");
            }
            helper.assertBlockPresent(Blocks.AIR, openGlass);
            helper.assertBlockPresent(ModBlocks.REINFORCED_GLASS.get(), reinforced);
            helper.assertBlockPresent(Blocks.GLASS, shelteredGlass);
            helper.succeed();
        });
    }

    /**
     * A cyclone passing over: the wind blows towards +z in front of the eye, it is
     * calm in the eye, and behind it the wind blows back towards -z.
     */
    @GameTest(template = EMPTY, timeoutTicks = 260, batch = "cyclone_2")
    public static void cycloneEyeIsCalmThenWindReverses(GameTestHelper helper) {
        buildBox(helper);
        ArmorStand stand = helper.spawn(EntityType.ARMOR_STAND, new BlockPos(7, 1, 7));
        // The eye setting is forced on for the whole run and restored at tick 190, on a failed
        // start or when a check fails.
        boolean eye = Config.cycloneEye;
        Config.cycloneEye = true;
        Runnable restore = () -> {
            Config.cycloneEye = eye;
            Cyclones.stop(helper.getLevel());
        };
        if (!Cyclones.startForTest(helper.getLevel(),
                List.of(helper.absolutePos(new BlockPos(7, 1, 7))),
                200, Math.PI / 2, pos -> true, 1)) {
            Config.cycloneEye = eye;
            helper.fail("Cyclone did not start");
        }
        // The stand's z at the start, on entering the eye, and on leaving it.
        double[] z = new double[3];
        // An array holder, because the lambdas cannot assign to a local. Each later check compares
        // against a value stored at an earlier tick.
        helper.runAtTickTime(2, () -> z[0] = stand.getZ());
        // Timeline: the front wind must move the stand at least one block towards +z between ticks
        // 2 and 80. The eye must hold it within 0.1 block from tick 100 to 112. The back wind must
        // move it at least one block towards -z from tick 112 to 190.
        helper.runAtTickTime(80, cleaningUpOnFailure(() -> {
            if (stand.getZ() - z[0] < 1.0) helper.fail("Front wind did not blow towards +z");
        }, restore));
        helper.runAtTickTime(100, () -> z[1] = stand.getZ());
        helper.runAtTickTime(112, cleaningUpOnFailure(() -> {
            if (Math.abs(stand.getZ() - z[1]) > 0.1) {
                helper.fail("Still windy in the eye (moved " + (stand.getZ() - z[1]) + ")");
            }
            z[2] = stand.getZ();
        }, restore));
        helper.runAtTickTime(190, () -> {
            restore.run();
            if (z[2] - stand.getZ() < 1.0) {
                helper.fail("Wind behind the eye did not blow back towards -z (moved " + (z[2] - stand.getZ()) + ")");
            }
            helper.succeed();
        });
    }

    /**
     * A cyclone strips the bark off the tree in the open one log at a time, but not
     * off the roofed tree or the lone log, and blows the open flower away while the
     * roofed flower and the crop stay. Breaking is switched off so only the plant and
     * bark effects act.
     */
    @GameTest(template = EMPTY, timeoutTicks = 300, batch = "cyclone_3")
    public static void cycloneStripsBarkAndBlowsPlantsAway(GameTestHelper helper) {
        buildBox(helper);
        int roofFromX = helper.absolutePos(new BlockPos(8, 0, 0)).getX();

        // Distance 1 marks the leaves as touching a log; the default state has distance 7.
        BlockState leaves =
                Blocks.OAK_LEAVES.defaultBlockState()
                        .setValue(LeavesBlock.DISTANCE, 1);
        // One tree in the open (x = 3) and one under the roof (x = 11). Each has a trunk at y 1..4
        // and a 3 × 3 crown at y 5.
        for (int treeX : new int[] {3, 11}) {
            for (int y = 1; y <= 4; y++) helper.setBlock(new BlockPos(treeX, y, 5), Blocks.OAK_LOG);
            for (int dx = -1; dx <= 1; dx++) {
                for (int dz = -1; dz <= 1; dz++) {
                    helper.setBlock(new BlockPos(treeX + dx, 5, 5 + dz), leaves);
                }
            }
        }
        // A lone log in the open at (5, 1..3, 9), with no leaves.
        for (int y = 1; y <= 3; y++) helper.setBlock(new BlockPos(5, y, 9), Blocks.OAK_LOG);

        BlockPos openFlower = new BlockPos(1,1,8);
        BlockPos shelteredFlower = new BlockPos(10, 1, 8);
        BlockPos crop = new BlockPos(2, 1, 9);
        helper.setBlock(openFlower, Blocks.POPPY);
        helper.setBlock(shelteredFlower, Blocks.POPPY);
        // The wheat needs farmland, which replaces the floor stone at y = 0.
        helper.setBlock(crop.below(), Blocks.FARMLAND);
        helper.setBlock(crop, Blocks.WHEAT);

        double breakChance = Config.cycloneBreakChance;
        double plantChance = Config.cyclonePlantChance;
        double barkChance = Config.cycloneBarkChance;
        // The settings are static and would outlive the test if not restored.
        Runnable restore = () -> {
            Config.cycloneBreakChance = breakChance;
            Config.cyclonePlantChance = plantChance;
            Config.cycloneBarkChance = barkChance;
        };
        Config.cycloneBreakChance = 0;
        Config.cyclonePlantChance = 1.0;
        Config.cycloneBarkChance = 1.0;
        if (!Cyclones.startForTest(helper.getLevel(),
                List.of(helper.absolutePos(new BlockPos(3, 1, 7)), helper.absolutePos(new BlockPos(11, 1, 7))),
                400, Math.PI / 2, pos -> pos.getX() < roofFromX, 3)) {
            restore.run();
            helper.fail("Cyclone did not start");
        }
        // After 30 ticks, at most one of the open trunk's four logs may be stripped.
        helper.runAtTickTime(30, cleaningUpOnFailure(() -> {
            // At most one log is stripped per gust.
            int bare = 0;
            for (int y = 1; y <= 4; y++) {
                if (helper.getBlockState(new BlockPos(3, y, 5)).is(Blocks.STRIPPED_OAK_LOG)) bare++;
            }
            if (bare > 1) helper.fail("More than one log was stripped in one gust (" + bare + ")");
        }, () -> {
            restore.run();
            Cyclones.stop(helper.getLevel());
        }));
        helper.runAtTickTime(220, () -> {
            restore.run();
            Cyclones.stop(helper.getLevel());

            for (int y = 1; y <= 4; y++) {
                // By tick 220, all four open logs must be stripped, while the roofed tree and the
                // lone log are untouched.
                helper.assertBlockPresent(Blocks.STRIPPED_OAK_LOG, new BlockPos(3, y, 5));
                helper.assertBlockPresent(Blocks.OAK_LOG, new BlockPos(11, y, 5));
            }
            for (int y = 1; y <= 3; y++) helper.assertBlockPresent(Blocks.OAK_LOG, new BlockPos(5, y, 9));
            helper.assertBlockPresent(Blocks.AIR, openFlower);
            helper.assertBlockPresent(Blocks.POPPY, shelteredFlower);
            helper.assertBlockPresent(Blocks.WHEAT, crop);
            helper.succeed();
        });
    }

    /**
     * A placed puddle stays until it dries up, and is forgotten once it dries; a
     * puddle joined by real water is no longer kept as a puddle, and plain thin water
     * drains as in vanilla.
     */
    @GameTest(template = EMPTY, timeoutTicks = 200, batch = "puddles_1")
    public static void puddlesStayUntilTheyDry(GameTestHelper helper) {
        buildBox(helper);
        ServerLevel level = helper.getLevel();
        // LEVEL 7 is the thinnest flowing water, with fluid amount 1. A kept puddle is recognised
        // by that amount.
        BlockState thin = Blocks.WATER.defaultBlockState()
                .setValue(LiquidBlock.LEVEL, 7);
        BlockPos puddle = helper.absolutePos(new BlockPos(2, 1, 2));
        BlockPos plain = helper.absolutePos(new BlockPos(12, 1, 2));
        BlockPos joined = helper.absolutePos(new BlockPos(12, 1, 13));

        // No drying until the puddles have been checked.
        int dryTicks = Config.puddleDryTicks;
        // Integer.MAX_VALUE keeps anything from drying until tick 80. The value is then set to 1
        // so the puddle dries before tick 130, and restored at that tick, or at tick 80 when a
        // check there fails.
        Config.puddleDryTicks = Integer.MAX_VALUE;
        Puddles.placeForTest(level, puddle);
        Puddles.placeForTest(level, joined);
        // This block is set directly and never registered, so it acts as ordinary flowing water
        // with no source and must drain.
        level.setBlock(plain, thin, Block.UPDATE_ALL); // plain thin water, not a puddle

        // Logs the puddle's state every tick.
        helper.onEachTick(() -> DynamicEnvironment.LOGGER.info("[PUDDLEDBG] t{} puddle {} kept {} east {} below {}", helper.getTick(), level.getBlockState(puddle), Puddles.isPuddle(level, puddle), level.getBlockState(puddle.east()), level.getBlockState(puddle.below())));

        // Stone next to the puddle, and a water source next to the joined one.
        helper.runAtTickTime(20, () -> {
            // At tick 20, stone beside the kept puddle must leave it in place, while a source
            // beside the joined one must end its puddle status.
            level.setBlock(puddle.east(), Blocks.STONE.defaultBlockState(),
                    Block.UPDATE_ALL);
            level.setBlock(joined.west(), Blocks.WATER.defaultBlockState(),
                    Block.UPDATE_ALL);
        });
        helper.runAtTickTime(80, cleaningUpOnFailure(() -> {
            if (level.getFluidState(puddle).getAmount() != 1) {
                helper.fail("The puddle did not stay (now " + level.getBlockState(puddle) + ")");
            }
            if (!level.getBlockState(plain).isAir()) {
                helper.fail("Plain thin water did not drain like vanilla (now " + level.getBlockState(plain) + ")");
            }
            if (Puddles.isPuddle(level, joined)) {
                helper.fail("A puddle joined by real water was still kept as a puddle");
            }
            // Dry up right away from here on.
            Config.puddleDryTicks = 1;
        }, () -> Config.puddleDryTicks = dryTicks));
        helper.runAtTickTime(130, () -> {
            Config.puddleDryTicks = dryTicks;
            if (!level.getBlockState(puddle).isAir()) {
                helper.fail("The puddle did not dry up (now " + level.getBlockState(puddle) + ")");
            }
            if (Puddles.isPuddle(level, puddle)) {
                helper.fail("A dried puddle was still remembered");
            }
            helper.succeed();
        });
    }

    /**
     * Puddles form on open natural ground, but not on or next to farmland, next to a
     * built block, or beside a lake.
     */
    @GameTest(template = EMPTY, timeoutTicks = 20)
    public static void puddlesAvoidFarmsAndBuilds(GameTestHelper helper) {
        buildBox(helper);
        ServerLevel level = helper.getLevel();
        // A farmland block, a plank block and a water block.
        helper.setBlock(new BlockPos(3, 0, 4), Blocks.FARMLAND);
        // The farmland sits in the floor layer at y = 0, under (3,1,4) and beside the floor block
        // under (3,1,3).
        helper.setBlock(new BlockPos(12, 1, 12), Blocks.OAK_PLANKS);
        helper.setBlock(new BlockPos(11, 1, 4), Blocks.WATER);

        // Each row holds a position, whether a puddle may form there, and a label for the failure
        // message.
        Object[][] cases = {
            {new BlockPos(7, 1, 7), true, "open natural ground"},
            {new BlockPos(3, 1, 3), false, "next to farmland"},
            {new BlockPos(3, 1, 4), false, "on farmland"},
            {new BlockPos(11, 1, 11), false, "next to planks (a build)"},
            {new BlockPos(10, 1, 4), false, "beside a lake"},
        };
        for (Object[] c : cases) {
            boolean can = Puddles.canFormAt(level, helper.absolutePos((BlockPos) c[0]));
            if (can != (Boolean) c[1]) {
                helper.fail("Puddle " + (can ? "allowed" : "refused") + " " + c[2]);
            }
        }
        helper.succeed();
    }

    /**
     * The same time gives the same wind, the wind changes only slowly from tick to
     * tick, its strength stays between zero and one, and a thunderstorm blows harder
     * than calm weather.
     */
    @GameTest(template = EMPTY, timeoutTicks = 20)
    public static void windIsTheSameEverywhereAndChangesSlowly(GameTestHelper helper) {
        double[] previous = null;
        // All 48,000 ticks are evaluated at once within the first test tick; no level is used.
        for (long t = 0; t < 48_000L; t++) {
            double[] wind = Wind.at(t, 0, "minecraft:overworld", 0, 0);
            double[] again = Wind.at(t, 0, "minecraft:overworld", 0, 0);
            if (wind[0] != again[0] || wind[1] != again[1]) {
                helper.fail("Same time, different wind at " + t);
            }
            if (wind[1] < 0 || wind[1] > 1) helper.fail("Strength out of range at " + t + ": " + wind[1]);
            // Both entries may change by at most 0.01 from one tick to the next.
            if (previous != null && (Math.abs(wind[0] - previous[0]) > 0.01 || Math.abs(wind[1] - previous[1]) > 0.01)) {
                helper.fail("Wind jumped between ticks at " + t);
            }
            previous = wind;
        }
        // Same time, only the weather differs.
        double calm = Wind.at(1_000L, 0, "minecraft:overworld", 0, 0)[1];
        double storm = Wind.at(1_000L, 0, "minecraft:overworld", 1, 1)[1];
        if (storm <= calm) helper.fail("Thunderstorm wind (" + storm + ") is not stronger than calm (" + calm + ")");
        helper.succeed();
    }

    /**
     * A breeze drifts an item lying in the open, while the same item under the roof
     * does not move.
     */
    @GameTest(template = EMPTY, timeoutTicks = 100)
    public static void breezeDriftsItemsOnlyInTheOpen(GameTestHelper helper) {
        buildBox(helper);
        int roofFromX = helper.absolutePos(new BlockPos(8, 0, 0)).getX();

        // Both sticks start a little above the floor (y 1.1) at the same z: one in the open at x =
        // 3, one under the roof at x = 12.
        ItemEntity open = helper.spawnItem(Items.STICK, 3.0f, 1.1f, 3.0f);
        ItemEntity sheltered = helper.spawnItem(Items.STICK, 12.0f, 1.1f, 3.0f);
        // Nothing may pick the sticks up.
        open.setNeverPickUp();
        sheltered.setNeverPickUp();

        // The starting z is recorded at tick 10, the tick pushing begins. The open item must then
        // drift at least 0.5 block towards +z by tick 60.
        double[] start = new double[2];
        helper.runAtTickTime(10, () -> {
            start[0] = open.getZ();
            start[1] = sheltered.getZ();
        });
        helper.onEachTick(() -> {
            // Let the items settle before pushing them.
            if (helper.getTick() < 10) return;
            Breezes.pushItems(helper.getLevel(),
                    List.of(helper.absolutePos(new BlockPos(7, 1, 7))), 16, 0, 0.02,
                    pos -> pos.getX() < roofFromX);
        });
        helper.runAtTickTime(60, () -> {
            if (open.getZ() - start[0] < 0.5) {
                helper.fail("The item out in the open did not drift (moved " + (open.getZ() - start[0]) + ")");
            }
            if (Math.abs(sheltered.getZ() - start[1]) > 0.1) {
                helper.fail("The sheltered item drifted");
            }
            helper.succeed();
        });
    }

    /**
     * Melted snow leaves a puddle on open ground (with puddles and snow puddles
     * enabled), but not next to farmland.
     */
    @GameTest(template = EMPTY, timeoutTicks = 20)
    public static void meltedSnowLeavesPuddleOnlyOnOpenGround(GameTestHelper helper) {
        buildBox(helper);
        ServerLevel level = helper.getLevel();
        helper.setBlock(new BlockPos(3, 0, 4), Blocks.FARMLAND);
        BlockPos open = helper.absolutePos(new BlockPos(9, 1, 9));
        // Its floor block lies next to the farmland at (3,0,4).
        BlockPos nearFarm = helper.absolutePos(new BlockPos(3, 1, 3));

        // Both switches are forced on only for the two calls and restored before any check.
        boolean enabled = Config.puddlesEnabled;
        boolean fromSnow = Config.puddlesFromSnow;
        Config.puddlesEnabled = true;
        Config.puddlesFromSnow = true;
        Puddles.fromMeltedSnow(level, open);
        Puddles.fromMeltedSnow(level, nearFarm);
        Config.puddlesEnabled = enabled;
        Config.puddlesFromSnow = fromSnow;

        if (level.getFluidState(open).getAmount() != 1) {
            helper.fail("No puddle where the snow melted on open ground");
        }
        if (!level.getBlockState(nearFarm).isAir()) {
            helper.fail("A melt puddle formed next to farmland");
        }
        helper.succeed();
    }

    /**
     * The storm kind follows the cold: snow starting in the cold makes a blizzard,
     * thunder starting in the warm makes a cyclone, and anything else is no storm.
     */
    @GameTest(template = EMPTY, timeoutTicks = 20)
    public static void stormKindFollowsTheCold(GameTestHelper helper) {
        // The table pins these rules: cold with snow started is a blizzard, with or without
        // thunder. Warm with thunder is a cyclone, with or without rain. Cold thunder alone and
        // warm rain alone are no storm.
        Object[][] cases = {
            // cold, snow/rain started, thunder started, expected
            {true, true, false, Cyclones.StormKind.BLIZZARD},
            {true, true, true, Cyclones.StormKind.BLIZZARD},
            {true, false, true, Cyclones.StormKind.NONE},
            {false, true, false, Cyclones.StormKind.NONE},
            {false, false, true, Cyclones.StormKind.CYCLONE},
            {false, true, true, Cyclones.StormKind.CYCLONE},
        };
        for (Object[] c : cases) {
            Cyclones.StormKind kind =
                    Cyclones.stormKind((Boolean) c[0], (Boolean) c[1], (Boolean) c[2]);
            if (kind != c[3]) {
                helper.fail("cold " + c[0] + ", snow/rain started " + c[1] + ", thunder started "
                        + c[2] + ": got " + kind + ", expected " + c[3]);
            }
        }
        helper.succeed();
    }

    /**
     * A blizzard freezes the pig out in the open but not the one under the roof, does
     * not break glass, and drifts snow only in the open, capped at the configured
     * number of layers.
     */
    @GameTest(template = EMPTY, timeoutTicks = 300, batch = "blizzard_1")
    public static void blizzardFreezesAndDriftsOnlyOutInTheOpen(GameTestHelper helper) {
        buildBox(helper);
        // Only columns west of local x=8 count as open, in world coordinates.
        int roofFromX = helper.absolutePos(new BlockPos(8, 0, 0)).getX();
        // Glass in the open: the blizzard must not break it.
        BlockPos openGlass = new BlockPos(2, 1, 12);
        helper.setBlock(openGlass, Blocks.GLASS);
        Pig open = helper.spawn(EntityType.PIG, new BlockPos(3, 1, 3));
        Pig sheltered = helper.spawn(EntityType.PIG, new BlockPos(12, 1, 3));
        // No AI, so the pigs stay where they were put.
        open.setNoAi(true);
        sheltered.setNoAi(true);

        double breakChance = Config.cycloneBreakChance;
        int maxLayers = Config.blizzardMaxDriftLayers;
        int freezeSeconds = Config.blizzardSecondsToFreeze;
        boolean freezing = Config.blizzardFreezing;
        Runnable restore = () -> {
            Config.cycloneBreakChance = breakChance;
            Config.blizzardMaxDriftLayers = maxLayers;
            Config.blizzardSecondsToFreeze = freezeSeconds;
            Config.blizzardFreezing = freezing;
        };
        // Break chance 1.0, so intact glass shows the blizzard does not break blocks even at full
        // chance.
        Config.cycloneBreakChance = 1.0;
        // A low cap so it is reached within the test.
        Config.blizzardMaxDriftLayers = 2;
        // Seven seconds is 140 ticks at 20 ticks a second, well before the check at tick 220.
        Config.blizzardSecondsToFreeze = 7;
        Config.blizzardFreezing = true;

        if (!Cyclones.startBlizzardForTest(helper.getLevel(),
                List.of(helper.absolutePos(new BlockPos(7, 1, 7))), 400,
                Math.PI / 2, pos -> pos.getX() < roofFromX, pos -> true, 6)) {
            restore.run();
            helper.fail("Blizzard did not start");
        }
        helper.runAtTickTime(220, () -> {
            restore.run();
            // Read before stop, while the storm is still running.
            Cyclones.StormKind kind = Cyclones.current(helper.getLevel());
            Cyclones.stop(helper.getLevel());

            if (kind != Cyclones.StormKind.BLIZZARD) {
                helper.fail("The running storm was " + kind + ", not a blizzard");
            }
            if (!open.isFullyFrozen()) {
                helper.fail("The pig out in the open did not freeze (" + open.getTicksFrozen()
                        + "/" + open.getTicksRequiredToFreeze() + ")");
            }
            if (sheltered.getTicksFrozen() > 0) {
                helper.fail("The sheltered pig froze (" + sheltered.getTicksFrozen() + ")");
            }

            helper.assertBlockPresent(Blocks.GLASS, openGlass);
            // Snow lies only in the open, within the cap, and some drifts reach it.
            int openSnow = 0;
            int fullDrifts = 0;
            for (int x = 1; x <= 14; x++) {
                for (int z = 1; z <= 14; z++) {
                    BlockState state = helper.getBlockState(new BlockPos(x, 1, z));
                    if (state.is(Blocks.SNOW)) {
                        int layers = state.getValue(SnowLayerBlock.LAYERS);
                        // Columns x ≥ 8 are the roofed ones.
                        if (x >= 8) {
                            helper.fail("Snow drifted in under the roof at " + x + " 1 " + z);
                        }
                        if (layers > 2) {
                            helper.fail("A drift grew past the cap: " + layers + " layers at "
                                    + x + " 1 " + z);
                        }
                        openSnow++;
                        if (layers == 2) fullDrifts++;
                    }
                }
            }
            // At least 20 of the 98 open floor columns (x 1..7, z 1..14) must hold snow.
            if (openSnow < 20) {
                helper.fail("Too little snow drifted out in the open (" + openSnow + " columns)");
            }
            if (fullDrifts == 0) helper.fail("No drift reached the cap of 2 layers");
            helper.succeed();
        });
    }

    /**
     * Reinforced glass is not breakable by quakes, tsunamis or cyclones, but is still
     * crushed by fallen trees, and its items carry the common glass tags.
     */
    @GameTest(template = EMPTY, timeoutTicks = 20)
    public static void reinforcedGlassTags(GameTestHelper helper) {
        for (Block block : List.of(
                ModBlocks.REINFORCED_GLASS.get(),
                ModBlocks.REINFORCED_GLASS_PANE.get())) {
            BlockState state = block.defaultBlockState();
            if (state.is(ModTags.Blocks.QUAKE_BREAKABLE)) {
                helper.fail(block + " is quake breakable");
            }
            if (state.is(ModTags.Blocks.TSUNAMI_BREAKABLE)) {
                helper.fail(block + " is tsunami breakable");
            }
            if (state.is(ModTags.Blocks.CYCLONE_BREAKABLE)) {
                helper.fail(block + " is cyclone breakable");
            }
            if (!state.is(ModTags.Blocks.TREE_FALL_BREAKABLE)) {
                helper.fail(block + " should be crushed by fallen trees");
            }
        }
        // Item tags are checked through the item's registry holder.
        if (!ModItems.REINFORCED_GLASS.get()
                .builtInRegistryHolder().is(Tags.Items.GLASS_BLOCKS)) {
            helper.fail("Reinforced glass is not #c:glass");
        }
        if (!ModItems.REINFORCED_GLASS_PANE.get()
                .builtInRegistryHolder().is(Tags.Items.GLASS_PANES)) {
            helper.fail("Reinforced glass pane is not #forge:glass_panes");
        }
        helper.succeed();
    }

    /**
     * A 4-high oak felled to the east: the bottom log stays as a stump, the rest lies
     * east-west on the ground beside it, the crown's leaves are gone, and a pig in
     * the fall path is hurt.
     */
    @GameTest(template = EMPTY, timeoutTicks = 200)
    public static void treeFallLeavesStumpAndFallenLog(GameTestHelper helper) {
        buildBox(helper);
        // A dirt floor, a four-log oak trunk and a leaf crown around its top.
        for (int x = 1; x <= 14; x++) {
            for (int z = 1; z <= 14; z++) helper.setBlock(new BlockPos(x, 1, z), Blocks.DIRT);
        }
        // The trunk rises from y 2 to 5 on the dirt at y = 1, so its base block is at y = 2.
        for (int y = 2; y <= 5; y++) helper.setBlock(new BlockPos(3, y, 7), Blocks.OAK_LOG);
        for (int x = 2; x <= 4; x++) {
            for (int z = 6; z <= 8; z++) {
                for (int y = 5; y <= 6; y++) {
                    // Leaves only replace air, so the trunk's top log at y = 5 stays.
                    if (helper.getBlockState(new BlockPos(x, y, z)).isAir()) {
                        helper.setBlock(new BlockPos(x, y, z), Blocks.OAK_LEAVES);
                    }
                }
            }
        }
        // A glass pane and a pig in the fall path.
        BlockPos pane = new BlockPos(5, 2, 7);
        helper.setBlock(pane, Blocks.GLASS_PANE);
        Pig pig = helper.spawnWithNoFreeWill(EntityType.PIG, new BlockPos(6, 2, 7));

        // Base at (3,2,7), four logs high, falling east.
        TreeFalls.Tree tree = new TreeFalls.Tree(
                helper.absolutePos(new BlockPos(3, 2, 7)), 4, Direction.EAST, false);
        TreeFalls.start(helper.getLevel(), tree, 5);

        helper.runAtTickTime(40, () -> {
            // Only the stump stays upright.
            helper.assertBlockPresent(Blocks.OAK_LOG, new BlockPos(3, 2, 7));
            for (int y = 3; y <= 5; y++) helper.assertBlockPresent(Blocks.AIR, new BlockPos(3, y, 7));
            // The fallen log, east-west, right next to the stump.
            for (int x = 4; x <= 6; x++) {
                // Of the four logs, one stays as the stump and three lie at x 4..6. The glass pane
                // at x = 5 is inside that span.
                BlockState log = helper.getBlockState(new BlockPos(x, 2, 7));
                if (!log.is(Blocks.OAK_LOG) || log.getValue(RotatedPillarBlock.AXIS)
                        != Direction.Axis.X) {
                    helper.fail("Expected a fallen log lying east-west at x=" + x + ", found " + log);
                }
            }
            // x = 7 stays empty, so the fallen part is exactly three logs long.
            helper.assertBlockPresent(Blocks.AIR, new BlockPos(7, 2, 7));
            // The crown's leaves are gone.
            if (helper.getBlockState(new BlockPos(3, 6, 7)).is(Blocks.OAK_LEAVES)) {
                helper.fail("The crown's leaves are still there");
            }
            // Hurt means below maximum health.
            if (pig.getHealth() >= pig.getMaxHealth()) helper.fail("The pig in the fall path was not hurt");
            helper.succeed();
        });
    }

    /**
     * Scans the layer above a bed (y = 2, z 1..6, x minX..maxX). Any block of the wrong kind fails
     * at once. The expected kind must show at least once, so one planted seed is enough.
     */
    private static void expectInPatch(GameTestHelper helper, int minX, int maxX, String name,
                                      Block expected,
                                      Block wrong) {
        boolean found = false;
        for (int x = minX; x <= maxX; x++) {
            for (int z = 1; z <= 6; z++) {
                BlockState state = helper.getBlockState(new BlockPos(x, 2, z));
                if (state.is(wrong)) helper.fail("Seeds on " + name + " became " + state);
                if (state.is(expected)) found = true;
            }
        }
        if (!found) helper.fail("Seeds on " + name + " did not plant " + expected);
    }

    /**
     * Disasters in the real world: a floating island with a small glass-windowed house
     * is built high above the generated terrain, with glass placed on the terrain
     * nearby. Earthquakes, rock falls and sinkholes must leave the island untouched
     * while glass on the real ground breaks, and no tick may take too long.
     */
    @GameTest(template = EMPTY, timeoutTicks = 400, batch = "realworld")
    public static void realWorldFloatingIslandDisasters(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        BlockPos base = helper.absolutePos(BlockPos.ZERO);
        // The island is built well away from the test area.
        int x0 = base.getX() + 320;
        int z0 = base.getZ();
        BlockPos islandMin = new BlockPos(x0, ISLAND_Y, z0);
        BlockPos islandMax = new BlockPos(x0 + ISLAND_SIZE - 1, 224, z0 + ISLAND_SIZE - 1);

        BlockPos islandTop = new BlockPos(x0 + 32, 220, z0 + 32);
        // The terrain glass sits 60 blocks west of the island and 20 blocks into its z range, so
        // it is far from the island yet inside the forced chunks.
        int gx = x0 - 60;
        int gz = z0 + 20;

        List<ChunkPos> forced = new ArrayList<>();
        // Forces every chunk from 32 blocks west of the terrain glass to 16 blocks past the
        // island's east edge, and 16 blocks beyond the island to the north and south. They stay
        // loaded for the whole test and are released at the final tick. The shift by 4 turns block
        // coordinates into chunk coordinates, rounding down for negatives as well. A check that
        // fails earlier releases them before the failure ends the test.
        for (int cx = (gx - 32) >> 4; cx <= (x0 + ISLAND_SIZE + 16) >> 4; cx++) {
            for (int cz = (z0 - 16) >> 4; cz <= (z0 + ISLAND_SIZE + 16) >> 4; cz++) {
                level.setChunkForced(cx, cz, true);
                forced.add(new ChunkPos(cx, cz));
            }
        }

        // A grass-topped stone deck with a cobblestone house: glass windows and a
        // plank roof.
        for (int x = 0; x < ISLAND_SIZE; x++) {
            for (int z = 0; z < ISLAND_SIZE; z++) {
                for (int y = 0; y < 3; y++) {
                    // UPDATE_CLIENTS sends the change to clients without neighbour updates, so building
                    // the island causes no block reactions while it goes up.
                    level.setBlock(islandMin.offset(x, y, z), Blocks.STONE.defaultBlockState(), Block.UPDATE_CLIENTS);
                }
                level.setBlock(islandMin.offset(x, 3, z), Blocks.GRASS_BLOCK.defaultBlockState(), Block.UPDATE_CLIENTS);
            }
        }
        int islandGlass = 0;
        for (int x = 28; x <= 36; x++) {
            for (int z = 28; z <= 36; z++) {
                boolean wall = x == 28 || x == 36 || z == 28 || z == 36;
                boolean corner = (x == 28 || x == 36) && (z == 28 || z == 36);
                for (int y = 4; y <= 7; y++) {
                    BlockState place;
                    // Windows go only in the non-corner wall cells of the two middle rows, on a
                    // checkerboard where x + z is even. Each side has seven non-corner cells
                    // (29..35), and three of them (30, 32, 34) pass. That makes 4 sides × 3 × 2
                    // rows = 24 glass blocks.
                    if (wall && !corner && (y == 5 || y == 6) && (x + z) % 2 == 0) {
                        place = Blocks.GLASS.defaultBlockState();
                        islandGlass++;
                    } else {
                        place = wall ? Blocks.COBBLESTONE.defaultBlockState() : Blocks.AIR.defaultBlockState();
                    }
                    level.setBlock(islandMin.offset(x, y, z), place, Block.UPDATE_CLIENTS);
                }
                level.setBlock(islandMin.offset(x, 8, z), Blocks.OAK_PLANKS.defaultBlockState(), Block.UPDATE_CLIENTS);
            }
        }
        // Baseline for the final check. It counts every non-air block in the 64 × 9 × 64 box
        // (36,864 positions), house and roof included, so any block a disaster adds or removes
        // changes the total.
        int islandBlocks = countNonAir(level, islandMin, islandMax);
        int glassOnIsland = islandGlass;

        // Nine glass blocks on the generated terrain, each on something solid.
        int groundY = Grounding.generatedGroundHeight(level, gx, gz) + 1;
        List<BlockPos> groundGlass = new ArrayList<>();
        for (int dx = 0; dx < 3; dx++) {
            for (int dz = 0; dz < 3; dz++) {
                // Each glass block sits one above its own column's generated ground height.
                BlockPos pos = new BlockPos(gx + dx, Grounding.generatedGroundHeight(level, gx + dx, gz + dz) + 1, gz + dz);
                // Fill the block below with stone only where it is air.
                if (level.getBlockState(pos.below()).isAir()) {
                    level.setBlock(pos.below(), Blocks.STONE.defaultBlockState(), Block.UPDATE_CLIENTS);
                }
                level.setBlock(pos, Blocks.GLASS.defaultBlockState(), Block.UPDATE_CLIENTS);
                groundGlass.add(pos);
            }
        }
        // The epicentre uses the generated height of the corner column gx, gz, while each glass
        // block takes its own column's height. On uneven terrain the epicentre's y can therefore
        // differ from the middle glass block's.
        BlockPos groundEpicentre = new BlockPos(gx + 1, groundY, gz + 1);

        // Tracks the slowest tick after the first few.
        long[] last = {0};
        long[] worstTick = {0};
        long[] worstAt = {0};
        helper.onEachTick(() -> {
            long now = System.nanoTime();
            // The gap between two consecutive callbacks, in nanoseconds. It covers everything the
            // server did in between, not only this test. A zero in last[0] means no earlier
            // callback, and gaps up to test tick 3 are not counted.
            if (last[0] != 0 && helper.getTick() > 3 && now - last[0] > worstTick[0]) {
                worstTick[0] = now - last[0];
                worstAt[0] = helper.getTick();
            }
            last[0] = now;
        });

        // Saved once here. The overrides set at tick 3 stay in force across both the island quake
        // and the ground quake, and are put back at tick 140, right after the second start, or
        // earlier when a check fails.
        double breakChance = Config.quakeBreakChance;
        double sinkhole = Config.quakeSinkholeChance;
        double tsunami = Config.quakeTsunamiChance;
        int rockFalls = Config.quakeMaxRockFalls;
        int cracks = Config.quakeMaxCracks;
        Runnable cleanUp = () -> {
            Config.quakeBreakChance = breakChance;
            Config.quakeMaxRockFalls = rockFalls;
            Config.quakeMaxCracks = cracks;
            Config.quakeSinkholeChance = sinkhole;
            Config.quakeTsunamiChance = tsunami;
            for (ChunkPos pos : forced) level.setChunkForced(pos.x, pos.z, false);
        };

        helper.runAtTickTime(3, cleaningUpOnFailure(() -> {
            // Timed grounding walks on the island and on the terrain.
            Grounding grounding = Grounding.forLevel(level);
            long t = System.nanoTime();
            // islandTop is at the house's floor level inside the house, so the block below it is
            // the island's grass deck.
            boolean islandGrounded = grounding.isGrounded(islandTop.below());
            long walk = (System.nanoTime() - t) / 1_000_000;
            t = System.nanoTime();
            boolean glassGrounded = grounding.isGrounded(groundGlass.get(4)); // the middle glass block
            long groundWalk = (System.nanoTime() - t) / 1_000_000;
            DynamicEnvironment.LOGGER.info(
                    "[GameTest] REAL island walk: grounded={} in {} ms ({} blocks, {} height lookups taking {} ms); glass on terrain (y {}): grounded={} in {} ms",
                    islandGrounded, walk, grounding.blocksVisited(), grounding.heightLookups(),
                    grounding.heightLookupMillis(), groundY, glassGrounded, groundWalk
            );
            if (islandGrounded) helper.fail("The floating island counted as grounded");
            // Rock falls and sinkholes must never pick the floating island.
            t = System.nanoTime();
            // Twenty searches around the island. A null result means nothing was picked and is
            // accepted; only a pick inside the island box fails.
            for (int i = 0; i < 20; i++) {
                BlockPos rock = RockFalls.triggerAround(level, islandTop, 24);
                if (rock != null && inside(rock, islandMin, islandMax)) {
                    helper.fail("Rock fall picked the floating island at " + rock);
                }
            }
            long rockMillis = (System.nanoTime() - t) / 1_000_000;
            t = System.nanoTime();
            for (int i = 0; i < 20; i++) {
                Sinkholes.Site site = Sinkholes.triggerNear(level, islandTop, 24);
                if (site != null && inside(site.surface(), islandMin, islandMax)) {
                    helper.fail("Sinkhole picked the floating island at " + site.surface());
                }
            }
            long sinkMillis = (System.nanoTime() - t) / 1_000_000;
            DynamicEnvironment.LOGGER.info(
                    "[GameTest] REAL 20 rock fall searches: {} ms; 20 sinkhole searches: {} ms",
                    rockMillis, sinkMillis
            );

            Config.quakeBreakChance = 1.0;
            Config.quakeMaxRockFalls = 4;
            Config.quakeMaxCracks = 3;
            Config.quakeSinkholeChance = 1.0;
            Config.quakeTsunamiChance = 0;
            t = System.nanoTime();
            // Epicentre on the island, with glass breaking at full chance, four rock falls, three
            // cracks and a certain sinkhole. Any change to the island's block count or glass shows
            // up at tick 300.
            boolean started = Earthquakes.start(level, islandTop, 60);
            DynamicEnvironment.LOGGER.info(
                    "[GameTest] REAL earthquake on the island started={} in {} ms",
                    started, (System.nanoTime() - t) / 1_000_000
            );
            if (!started) helper.fail("Island earthquake did not start");
        }, cleanUp));

        helper.runAtTickTime(40, cleaningUpOnFailure(() -> {
            Grounding grounding = Grounding.forLevel(level);
            long t = System.nanoTime();
            boolean glassGrounded = grounding.isGrounded(groundGlass.get(4));
            boolean islandGrounded = grounding.isGrounded(islandTop.below());
            DynamicEnvironment.LOGGER.info(
                    "[GameTest] REAL tick 40: glass on terrain grounded={}, island grounded={}, {} ms",
                    glassGrounded, islandGrounded, (System.nanoTime() - t) / 1_000_000
            );
            // At tick 40 the island quake has been running; the middle terrain glass must still
            // count as grounded and the island must not.
            if (!glassGrounded) {
                // List what lies under the glass for the failure message.
                BlockPos glass = groundGlass.get(4);
                StringBuilder below = new StringBuilder();
                for (int dy = 1; dy <= 8; dy++) {
                    below.append(' ')
                            .append(level.getBlockState(glass.below(dy)).getBlock()
                                    .getDescriptionId().replace("block.minecraft.", ""));
                }
                helper.fail("Glass on the real terrain still counted as floating at tick 40 (glass y "
                        + glass.getY() + ", generated ground y "
                        + Grounding.generatedGroundHeight(level, glass.getX(), glass.getZ()) + ", below it:" + below + ")");
            }
            if (islandGrounded) helper.fail("The floating island counted as grounded at tick 40");
        }, cleanUp));

        // The ground quake starts at the middle glass block's corner, with the same overrides
        // still set; they are restored straight after the start call.
        helper.runAtTickTime(140, cleaningUpOnFailure(() -> {
            long t = System.nanoTime();
            boolean started = Earthquakes.start(level, groundEpicentre, 60);
            DynamicEnvironment.LOGGER.info(
                    "[GameTest] REAL earthquake on the ground started={} in {} ms",
                    started, (System.nanoTime() - t) / 1_000_000
            );
            Config.quakeBreakChance = breakChance;
            Config.quakeMaxRockFalls = rockFalls;
            Config.quakeMaxCracks = cracks;
            Config.quakeSinkholeChance = sinkhole;
            Config.quakeTsunamiChance = tsunami;
            if (!started) helper.fail("Ground earthquake did not start");
        }, cleanUp));

        helper.runAtTickTime(300, () -> {
            // Forced chunks are released before any assertion, because fail throws and would skip
            // this loop.
            for (ChunkPos pos : forced) {
                level.setChunkForced(pos.x, pos.z, false);
            }
            int islandAfter = countNonAir(level, islandMin, islandMax);
            int glassLeft = 0;
            for (int x = 28; x <= 36; x++) {
                for (int z = 28; z <= 36; z++) {
                    for (int y = 5; y <= 6; y++) {
                        if (level.getBlockState(islandMin.offset(x, y, z)).is(Blocks.GLASS)) glassLeft++;
                    }
                }
            }
            int groundBroken = 0;
            for (BlockPos pos : groundGlass) if (!level.getBlockState(pos).is(Blocks.GLASS)) groundBroken++;

            DynamicEnvironment.LOGGER.info(
                    "[GameTest] REAL results: island blocks {} -> {}, island glass {} -> {}, ground glass broken {}/9, worst tick {} ms (at test tick {})",
                    islandBlocks, islandAfter, glassOnIsland, glassLeft, groundBroken, worstTick[0] / 1_000_000, worstAt[0]
            );
            // Three outcomes are required: the island is unchanged, all 24 island windows are
            // intact, and at least one of the nine terrain glass blocks broke. A slowest tick over
            // 200,000,000 ns (200 ms) also fails the test.
            if (islandAfter != islandBlocks) {
                helper.fail("The floating island changed: " + islandBlocks + " -> " + islandAfter + " blocks");
            }
            if (glassLeft != glassOnIsland) {
                helper.fail("Island glass broke: " + glassOnIsland + " -> " + glassLeft);
            }
            if (groundBroken == 0) helper.fail("No glass on the real ground broke");
            // Only a very slow tick fails the test.
            if (worstTick[0] > 200_000_000L) {
                helper.fail("A tick took " + worstTick[0] / 1_000_000 + " ms");
            }
            helper.succeed();
        });
    }

    private static int countNonAir(ServerLevel level, BlockPos min, BlockPos max) {
        int count = 0;
        // betweenClosed includes both corners, so a 64 × 9 × 64 box visits 36,864 positions.
        for (BlockPos pos : BlockPos.betweenClosed(min, max)) {
            if (!level.getBlockState(pos).isAir()) count++;
        }
        return count;
    }

    /**
     * The check, run so that a failure (fail throws, which ends the test and skips its later
     * ticks) first runs the clean-up that a later tick would have done.
     */
    private static Runnable cleaningUpOnFailure(Runnable check, Runnable cleanUp) {
        return () -> {
            try {
                check.run();
            } catch (RuntimeException e) {
                cleanUp.run();
                throw e;
            }
        };
    }

    private static boolean inside(BlockPos pos, BlockPos min, BlockPos max) {
        // Bounds are inclusive on all three axes, like betweenClosed in countNonAir.
        return pos.getX() >= min.getX() && pos.getX() <= max.getX()
                && pos.getY() >= min.getY() && pos.getY() <= max.getY()
                && pos.getZ() >= min.getZ() && pos.getZ() <= max.getZ();
    }

    /**
     * Snow layers grow into a snow block that is remembered so it can melt back, and
     * snow on top of a pile does not grow. Powder snow is switched off so the result
     * is a plain snow block.
     */
    @GameTest(template = EMPTY, timeoutTicks = 20)
    public static void snowPileGrowsIntoABlock(GameTestHelper helper) {
        buildBox(helper);
        BlockPos snow = new BlockPos(7, 2, 7);
        helper.setBlock(new BlockPos(7, 1, 7), Blocks.GRASS_BLOCK);
        helper.setBlock(snow, Blocks.SNOW);

        double powder = Config.snowPilePowderChance;
        Config.snowPilePowderChance = 0;
        ServerLevel level = helper.getLevel();
        // The same data object is asked afterwards whether it remembers the grown pile.
        var data = SnowPiles.get(level);
        BlockPos abs = helper.absolutePos(snow);
        // Seven calls on a single snow layer must end in a full snow block.
        for (int i = 0; i < 7; i++) {
            SnowPiles.grow(level, data, abs, level.getRandom());
        }
        Config.snowPilePowderChance = powder;

        helper.assertBlockPresent(Blocks.SNOW_BLOCK, snow);
        if (!data.remembers(abs)) helper.fail("The pile block wasn't remembered (it couldn't melt back)");

        // Snow on top of the pile does not grow.
        helper.setBlock(snow.above(), Blocks.SNOW);
        // grow returns true when the snow grew.
        if (SnowPiles.grow(level, data, abs.above(), level.getRandom())) {
            helper.fail("Snow on top of a pile grew");
        }
        helper.succeed();
    }

    /** Snow does not pile up next to built blocks or on farmland. */
    @GameTest(template = EMPTY, timeoutTicks = 20)
    public static void snowPileSkipsBuiltAreas(GameTestHelper helper) {
        buildBox(helper);
        ServerLevel level = helper.getLevel();
        var data = SnowPiles.get(level);

        helper.setBlock(new BlockPos(4, 1, 4), Blocks.GRASS_BLOCK);
        helper.setBlock(new BlockPos(4, 2, 4), Blocks.SNOW);
        // A built block beside it.
        helper.setBlock(new BlockPos(5, 2, 4), Blocks.OAK_PLANKS);
        // Snow on farmland.
        helper.setBlock(new BlockPos(10, 1, 10), Blocks.FARMLAND);
        helper.setBlock(new BlockPos(10, 2, 10), Blocks.SNOW);
        if (SnowPiles.grow(level, data, helper.absolutePos(new BlockPos(4, 2, 4)), level.getRandom())) {
            helper.fail("Snow grew next to planks");
        }
        if (SnowPiles.grow(level, data, helper.absolutePos(new BlockPos(10, 2, 10)), level.getRandom())) {
            helper.fail("Snow grew on farmland");
        }
        helper.succeed();
    }

    /** A melting pile (powder snow here) turns back into seven snow layers. */
    @GameTest(template = EMPTY, timeoutTicks = 20)
    public static void snowPileMeltsBackToLayers(GameTestHelper helper) {
        buildBox(helper);
        BlockPos pos = new BlockPos(7, 2, 7);
        helper.setBlock(new BlockPos(7, 1, 7), Blocks.GRASS_BLOCK);
        helper.setBlock(pos, Blocks.POWDER_SNOW);
        var level = helper.getLevel();
        // Powder snow on grass must come back as exactly seven snow layers.
        SnowPiles.meltBack(level, helper.absolutePos(pos));
        BlockState state = helper.getBlockState(pos);
        if (!state.is(Blocks.SNOW) || state.getValue(SnowLayerBlock.LAYERS) != 7) {
            helper.fail("Expected 7 snow layers, got " + state);
        }
        helper.succeed();
    }
}
