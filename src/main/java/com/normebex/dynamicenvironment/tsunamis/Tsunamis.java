package com.normebex.dynamicenvironment.tsunamis;

import com.normebex.dynamicenvironment.Config;
import com.normebex.dynamicenvironment.DynamicEnvironment;
import com.normebex.dynamicenvironment.ModTags;
import com.normebex.dynamicenvironment.water.FloodPools;
import com.normebex.dynamicenvironment.water.Shoreline;
import com.normebex.dynamicenvironment.world.Chunks;
import com.normebex.dynamicenvironment.world.VillagerAlarm;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Random;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

/**
 * Tsunamis: during a thunderstorm a wave rises from a big body of water near a
 * player and sweeps inland. The water is shaped as a moving sheet: a rising
 * front, a crest at full height, then a back slope down to a thin sheet.
 * Afterwards the water is released, water trapped in dips is kept as flood
 * pools, and sand, gravel, kelp, fish and shells are left behind.
 */
@EventBusSubscriber(modid = "dynamicenvironment")
public class Tsunamis {
    /**
     * Delay before released flowing water next updates. At 20 ticks a second, 5 ticks is a quarter
     * second.
     */
    private static final int WATER_TICK_DELAY = 5;
    private static final int MIN_COAST_LENGTH = 8;
    private static final int ATTEMPTS = 40;
    /**
     * Wait between retries while a planned tsunami finds no suitable coast: 400 ticks, 20 seconds.
     */
    private static final int RETRY_TICKS = 400;

    /** Minimum water units (eighths) left behind the back slope. */
    private static final int SHEET_UNITS = 3;
    /** Blocks over which the front rises to full height. */
    private static final float LEAD_BLOCKS = 1.5f;
    /** Where the crest ends and the back slope begins, behind the front. */
    private static final float CREST_END = 3.0f;
    /** Back slope: units of thickness lost per block behind the crest. */
    private static final float BACK_SLOPE_UNITS_PER_BLOCK = 5f;

    /**
     * How far below the waterline the ground scan reaches. It also sets the floor of the working
     * box and the lowest spill level used for dips.
     */
    private static final int MAX_HOLE_DEPTH = 24;
    private static final int DEBRIS_DELAY_TICKS = 100;

    /**
     * Weak keys, so a level's state can be dropped once nothing else refers to that level.
     */
    private static final Map<ServerLevel, LevelState> STATES = new WeakHashMap<>();

    private static final class LevelState {
        Tsunami current;
        boolean wasThundering;
        /**
         * Game tick of the next trigger attempt; -1 means none is planned.
         */
        long plannedTick = -1L;
    }

    /** One inland column: ground level and distance inland from the coast baseline. */
    private record Cell(int x, int z, int groundY, int dist) {}

    private static final class Tsunami {
        final int waterY;
        final int height;
        final List<List<Cell>> columns;
        final List<BlockPos> drawnBack;
        final BoundingBox area;
        /** Water cells the wave put down. */
        final Set<BlockPos> placed = new HashSet<>();
        /** Column key -> the most water ever placed there (units), for dip fill. */
        final Map<Long, Integer> maxUnits = new HashMap<>();
        /**
         * Ticks since the tsunami started. It counts on through the drawback, the wave and the
         * wait for debris.
         */
        int age;
        boolean released;
        /**
         * Ticks left before debris is dropped; only counts down once released.
         */
        int debrisIn = -1;

        Tsunami(int waterY, int height, List<List<Cell>> columns, List<BlockPos> drawnBack, BoundingBox area) {
            this.waterY = waterY;
            this.height = height;
            this.columns = columns;
            this.drawnBack = drawnBack;
            this.area = area;
        }

        /**
         * Computed on every tick. The front stops once the crest has passed this distance.
         */
        int maxDist() {
            int max = 0;
            for (List<Cell> column : columns) {
                for (Cell cell : column) max = Math.max(max, cell.dist());
            }
            return max;
        }
    }

    @SubscribeEvent
    public static void onLevelTick(LevelTickEvent.Post event) {
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        LevelState state = STATES.computeIfAbsent(level, l -> new LevelState());

        if (state.current != null) {
            // Age is read before tick() raises it, so the alarm sounds at ages 0, 100, 200 and so
            // on.
            if (state.current.age % VillagerAlarm.REPEAT_TICKS == 0) VillagerAlarm.sound(level, state.current.area);
            if (tick(level, state.current)) state.current = null;
        }

        planStormTsunami(level, state);
    }

    /** When a thunderstorm starts, maybe plan a tsunami; then retry near players until one starts. */
    private static void planStormTsunami(ServerLevel level, LevelState state) {
        boolean thundering = level.isThundering();
        long now = level.getGameTime();

        // Only the tick the storm begins can plan a tsunami, and only with the configured chance.
        if (thundering && !state.wasThundering && Config.tsunamisEnabled
            && level.getRandom().nextDouble() < Config.tsunamiStormChance) {
            // The first attempt comes 30 seconds to three minutes into the storm.
            state.plannedTick = now + 600 + level.getRandom().nextInt(3000);
        }
        state.wasThundering = thundering;

        // A finished storm or a disabled config drops any planned attempt.
        if (!thundering || !Config.tsunamisEnabled) {
            state.plannedTick = -1;
            return;
        }

        if (state.plannedTick >= 0 && now >= state.plannedTick && state.current == null) {
            // Try the players in random order — a wave builds near someone.
            List<ServerPlayer> players = new ArrayList<>(level.players());
            // The shuffle is seeded from the level's random, so the game's own random source
            // drives the player order.
            Collections.shuffle(players, new Random(level.getRandom().nextLong()));
            for (ServerPlayer player : players) {
                if (player.isSpectator()) continue;
                if (triggerNear(level, player)) {
                    state.plannedTick = -1;
                    return;
                }
            }
            // No player had a usable coast nearby, so try again later while the storm lasts.
            state.plannedTick = now + RETRY_TICKS;
        }
    }

    /** Advance one tsunami by one tick. Returns true when it is done. */
    private static boolean tick(ServerLevel level, Tsunami tsunami) {
        tsunami.age++;

        if (tsunami.released) {
            // After release, fluid ticks in the area are no longer cleared, so the released water
            // can flow while the debris delay runs down.
            if (--tsunami.debrisIn <= 0) {
                leaveDebris(level, tsunami);
                return true;
            }
            return false;
        }

        int drawback = Config.tsunamiDrawbackTicks;
        // The sea is pulled back on the first tick and refilled one tick after the drawback ends
        // (that same first tick when there is none), just as the wall starts moving.
        if (tsunami.age == 1) drawBack(level, tsunami);
        if (tsunami.age == drawback + 1) restoreSea(level, tsunami);

        if (tsunami.age > drawback) {
            int wallAge = tsunami.age - drawback;
            // The front runs until the whole crest has passed the farthest cell.
            float arrived = tsunami.maxDist() + CREST_END;
            float front = Math.min((float) wallAge / Config.tsunamiTicksPerBlock, arrived);
            // Example: farthest cell 20 and 4 ticks per block give 23 blocks, so the front arrives
            // at wall tick 92. Release follows the hold ticks after that.
            int arrivedTick = (int) Math.ceil(arrived * Config.tsunamiTicksPerBlock);
            if (wallAge > arrivedTick + Config.tsunamiHoldTicks) {
                release(level, tsunami);
                return false;
            }
            shapeWater(level, tsunami, front);
            // A splash at the middle column's coast cell once a second, on wall ticks 1, 21, 41
            // and so on.
            if (wallAge % 20 == 1) {
                BlockPos sound = new BlockPos(tsunami.columns.get(tsunami.columns.size() / 2).get(0).x(),
                    tsunami.waterY + 1,
                    tsunami.columns.get(tsunami.columns.size() / 2).get(0).z());
                level.playSound(null, sound, SoundEvents.GENERIC_SPLASH,
                    SoundSource.WEATHER, 3.0f, 0.5f);
            }
        }

        // The wave must not spread on its own while it is being shaped.
        level.getFluidTicks().clearArea(tsunami.area);
        return false;
    }

    private static void drawBack(ServerLevel level, Tsunami tsunami) {
        // UPDATE_ALL sends block updates to neighbours and clients.
        for (BlockPos pos : tsunami.drawnBack) level.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
        level.getFluidTicks().clearArea(tsunami.area);
    }

    private static void restoreSea(ServerLevel level, Tsunami tsunami) {
        for (BlockPos pos : tsunami.drawnBack) {
            // Only cells still empty are refilled, so anything placed there in the meantime stays.
            if (level.getBlockState(pos).isAir()) {
                level.setBlock(pos, Blocks.WATER.defaultBlockState(), Block.UPDATE_ALL);
            }
        }
    }

    /** Paint the wave: a rising front, a full-height crest, then a back
     *  slope down to a thin sheet. Columns hold a water level, not a stack. */
    private static void shapeWater(ServerLevel level, Tsunami tsunami, float front) {
        // The crest fills every block up to waterY + height. This matches topY in setColumnWater.
        int crestUnits = tsunami.height * 8;
        for (List<Cell> column : tsunami.columns) {
            for (Cell cell : column) {
                float behind = front - cell.dist();
                if (behind < 0) continue; // ahead of the wave: untouched
                int units;
                if (behind < LEAD_BLOCKS) {
                    // Front ramp: with height 4 (32 units), a cell 0.75 blocks behind the front
                    // gets 16 units. A cell the front has just reached gets at least 1.
                    units = Math.max(1, Math.round(crestUnits * behind / LEAD_BLOCKS));
                } else if (behind < CREST_END) {
                    units = crestUnits;
                } else {
                    // Back slope: 5 blocks behind the front at height 4 gives 32 - 2 * 5 = 22
                    // units. It never falls below the thin sheet.
                    units = Math.max(SHEET_UNITS, Math.round(crestUnits - (behind - CREST_END) * BACK_SLOPE_UNITS_PER_BLOCK));
                }
                setColumnWater(level, tsunami, cell, units);
            }
        }
    }

    /** Set a column's water to one level: full falling water below a top
     *  layer of "units" eighths, and the wave's own water cleared above. */
    private static void setColumnWater(ServerLevel level, Tsunami tsunami, Cell cell, int units) {
        // Only the highest level is kept. That value is later the cap on dip filling.
        tsunami.maxUnits.merge(columnKey(cell.x(), cell.z()), units, Math::max);
        int topY = tsunami.waterY + tsunami.height;
        // Example: waterY 62 with 20 units gives 524. Y 63 and 64 get full falling water, y 65
        // gets level 4, and y 66 upward gets none.
        int surfaceUnits = (tsunami.waterY + 1) * 8 + units; // level, in eighths above y=0

        for (int y = cell.groundY() + 1; y <= topY; y++) {
            BlockPos pos = new BlockPos(cell.x(), y, cell.z());
            // A column that reaches an unloaded chunk stops there. Blocks above that are not
            // touched this tick.
            if (!Chunks.isReady(level, pos)) return;
            int here = Math.min(8, surfaceUnits - y * 8);
            BlockState state = level.getBlockState(pos);
            if (here <= 0) {
                // Above the water level: clear our own water, keep source
                // blocks and anything of the world's.
                if (tsunami.placed.contains(pos) && state.is(Blocks.WATER) && !state.getFluidState().isSource()) {
                    level.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
                }
                continue;
            }
            // Full cells are falling water so they stay full. Partial cells carry the level in
            // eighths.
            FluidState water = here >= 8
                ? Fluids.FLOWING_WATER.getFlowing(8, true)
                : Fluids.FLOWING_WATER.getFlowing(here, false);
            // Any flowing water counts as the wave's. Source blocks never count, so sea and lake
            // water is left in place.
            boolean ours = state.is(Blocks.WATER) && !state.getFluidState().isSource();
            if (!state.isAir() && !ours) {
                if (state.is(ModTags.Blocks.TSUNAMI_BREAKABLE)
                    || (state.canBeReplaced() && state.getFluidState().isEmpty())) {
                    // Breakable or replaceable dry blocks are broken with drops before water is
                    // set. Other solid blocks stop this cell, and the column carries on above
                    // them.
                    level.destroyBlock(pos, true);
                } else {
                    continue;
                }
            }
            // Set the block only when the fluid differs, so an unchanged wave does not send block
            // updates every tick.
            if (!level.getBlockState(pos).getFluidState().equals(water)) {
                level.setBlock(pos, water.createLegacyBlock(), Block.UPDATE_ALL);
            }
            tsunami.placed.add(pos);
        }
    }

    private static void release(ServerLevel level, Tsunami tsunami) {
        // Trapped water becomes source blocks first. Only the flowing water left over is scheduled
        // to drain below.
        if (Config.floodPoolsEnabled) keepTrappedWater(level, tsunami);
        for (BlockPos pos : tsunami.placed) {
            if (!Chunks.isReady(level, pos)) continue;
            FluidState fluid = level.getFluidState(pos);
            if (!fluid.isEmpty() && !fluid.isSource()) {
                // Fluid ticks were cleared while the wave was shaped; this wakes the water so it
                // flows away.
                level.scheduleTick(pos, fluid.getType(), WATER_TICK_DELAY);
            }
        }
        tsunami.released = true;
        tsunami.debrisIn = DEBRIS_DELAY_TICKS;
    }

    private static void leaveDebris(ServerLevel level, Tsunami tsunami) {
        RandomSource random = level.getRandom();
        List<Cell> cells = new ArrayList<>();
        for (List<Cell> column : tsunami.columns) cells.addAll(column);
        if (cells.isEmpty()) return;

        // Sand and gravel patches on dirt or sand ground.
        for (int i = 0, n = 4 + random.nextInt(4); i < n; i++) {
            Cell cell = cells.get(random.nextInt(cells.size()));
            BlockPos ground = new BlockPos(cell.x(), cell.groundY(), cell.z());
            BlockState patch = random.nextBoolean() ? Blocks.SAND.defaultBlockState()
                : Blocks.GRAVEL.defaultBlockState();
            for (BlockPos pos : List.of(ground, ground.relative(Direction.Plane.HORIZONTAL.getRandomDirection(random)))) {
                BlockState groundState = Chunks.isReady(level, pos) ? level.getBlockState(pos) : null;
                if (groundState != null && (groundState.is(BlockTags.DIRT) || groundState.is(BlockTags.SAND))
                    && level.getBlockState(pos.above()).isAir()) {
                    level.setBlock(pos, patch, Block.UPDATE_ALL);
                }
            }
        }
        // Kelp and seagrass.
        for (int i = 0, n = 6 + random.nextInt(6); i < n; i++) {
            dropItem(level, cells.get(random.nextInt(cells.size())),
                new ItemStack(random.nextBoolean() ? Items.KELP : Items.SEAGRASS, 1 + random.nextInt(3)));
        }
        // The occasional nautilus shell or prismarine shard.
        if (random.nextFloat() < 0.35f) {
            dropItem(level, cells.get(random.nextInt(cells.size())),
                new ItemStack(random.nextBoolean() ? Items.NAUTILUS_SHELL : Items.PRISMARINE_SHARD));
        }
        // Stranded fish.
        for (int i = 0, n = 2 + random.nextInt(3); i < n; i++) {
            Cell cell = cells.get(random.nextInt(cells.size()));
            Entity fish = (random.nextBoolean() ? EntityType.COD : EntityType.SALMON).create(level);
            if (fish != null) {
                fish.moveTo(cell.x() + 0.5, cell.groundY() + 1, cell.z() + 0.5, random.nextFloat() * 360, 0);
                level.addFreshEntity(fish);
            }
        }
    }

    private static void dropItem(ServerLevel level, Cell cell, ItemStack stack) {
        level.addFreshEntity(new ItemEntity(level,
            cell.x() + 0.5, cell.groundY() + 1.2, cell.z() + 0.5, stack));
    }

    /** Try to send a tsunami at coasts near the player. Returns whether one started. */
    public static boolean triggerNear(ServerLevel level, ServerPlayer player) {
        LevelState state = STATES.computeIfAbsent(level, l -> new LevelState());
        if (state.current != null) return false;

        RandomSource random = level.getRandom();
        int radius = Config.tsunamiRadius;

        for (int attempt = 0; attempt < ATTEMPTS; attempt++) {
            // Uniform in [-radius, radius] on each axis around the player.
            int x = player.getBlockX() + random.nextInt(radius * 2 + 1) - radius;
            int z = player.getBlockZ() + random.nextInt(radius * 2 + 1) - radius;
            if (!Chunks.isReady(level, new BlockPos(x, 0, z))) continue;
            // The top block of the column, which must be a big body of water source.
            BlockPos water = new BlockPos(x, level.getHeight(Heightmap.Types.WORLD_SURFACE, x, z) - 1, z);
            if (!Shoreline.isWaterSource(level, water) || !Shoreline.isBigWater(level, water)) continue;
            BlockPos feed = Shoreline.findNearestFeed(level, water, Set.of());
            if (feed == null) continue;
            List<BlockPos> coast = Shoreline.collectShoreline(level, feed, Set.of(), Config.tsunamiMaxCoastLength);
            if (coast.size() < MIN_COAST_LENGTH) continue;

            // Needs max >= min for both height and reach; otherwise the bound passed to nextInt is
            // not positive.
            int height = Config.tsunamiMinHeight + random.nextInt(Config.tsunamiMaxHeight - Config.tsunamiMinHeight + 1);
            int reach = Config.tsunamiMinReach + random.nextInt(Config.tsunamiMaxReach - Config.tsunamiMinReach + 1);
            if (start(level, coast, height, reach)) {
                if (Config.debugLogging) {
                    DynamicEnvironment.LOGGER.info("[Tsunamis debug] tsunami near {} at {}: {} coast blocks, height {}, reach {}",
                        player.getName().getString(), feed, coast.size(), height, reach);
                }
                return true;
            }
        }
        return false;
    }

    /** Start a tsunami from the given shoreline. Returns whether one started. */
    public static boolean start(ServerLevel level, List<BlockPos> coast, int height, int reach) {
        LevelState state = STATES.computeIfAbsent(level, l -> new LevelState());
        // Only one tsunami per level at a time.
        if (state.current != null) return false;

        // The waterline is taken from the first coast block.
        if (coast.isEmpty()) return false;
        // Coast blocks stand one above the water surface, so the waterline is one lower. The sea
        // blocks below use the same offset.
        int waterY = coast.get(0).getY() - 1;
        int topY = waterY + height;
        List<List<Cell>> columns = new ArrayList<>();
        List<BlockPos> drawnBack = new ArrayList<>();
        int minX = Integer.MAX_VALUE, minZ = Integer.MAX_VALUE;
        int maxX = Integer.MIN_VALUE, maxZ = Integer.MIN_VALUE;

        // The sea side is the direction most coast blocks face; the most
        // seaward of those coast blocks is the baseline from which every
        // cell's distance is measured.
        EnumMap<Direction, Integer> votes =
            new EnumMap<>(Direction.class);
        for (BlockPos feed : coast) {
            Direction sea = Shoreline.seaDirection(level, feed);
            if (sea != null) votes.merge(sea, 1, Integer::sum);
        }
        if (votes.isEmpty()) return false;
        // On a tie, the direction earlier in Direction's order wins.
        Direction seaSide = votes.entrySet().stream()
            .max(Map.Entry.comparingByValue()).get().getKey();
        Direction inland = seaSide.getOpposite();

        // The lowest inland coordinate among sea-facing coast blocks, so every cell distance is 0
        // or more.
        int baseline = Integer.MAX_VALUE;
        for (BlockPos feed : coast) {
            if (Shoreline.seaDirection(level, feed) == seaSide) {
                baseline = Math.min(baseline, inlandCoord(feed, inland));
            }
        }

        for (BlockPos feed : coast) {
            // Only coast blocks facing the chosen sea side get a column or any drawback.
            if (Shoreline.seaDirection(level, feed) != seaSide) continue; // not on our coast

            // The ground under the dry coast, stepping inland; stop at a wall.
            List<Cell> column = new ArrayList<>();
            for (int d = 0; d < reach; d++) {
                BlockPos at = feed.relative(inland, d);
                // Scanned from the crest top down to the deepest dip considered.
                Integer ground = groundBelow(level, at.getX(), at.getZ(), topY, waterY - MAX_HOLE_DEPTH);
                // A column with no ground found, or with an unloaded chunk, is skipped, and the
                // scan carries on inland.
                if (ground == null) continue;
                if (ground >= topY) break; // a hill too high to climb
                column.add(new Cell(at.getX(), at.getZ(), ground,
                    inlandCoord(at, inland) - baseline));
                minX = Math.min(minX, at.getX());
                maxX = Math.max(maxX, at.getX());
                minZ = Math.min(minZ, at.getZ());
                maxZ = Math.max(maxZ, at.getZ());
            }
            if (!column.isEmpty()) columns.add(column);

            // The sea drawn back from this coast: surface water sources
            // seaward of this coast block.
            for (int k = 1; k <= Config.tsunamiDrawbackDistance; k++) {
                BlockPos seaPos = feed.below().relative(seaSide, k);
                if (!Chunks.isReady(level, seaPos)) continue;
                // Only surface sources with air above are drawn back.
                if (Shoreline.isWaterSource(level, seaPos) && level.getBlockState(seaPos.above()).isAir()) {
                    drawnBack.add(seaPos);
                    minX = Math.min(minX, seaPos.getX());
                    maxX = Math.max(maxX, seaPos.getX());
                    minZ = Math.min(minZ, seaPos.getZ());
                    maxZ = Math.max(maxZ, seaPos.getZ());
                }
            }
        }
        if (columns.isEmpty()) return false;

        // One block of margin on each side so fluid ticks next to the wave are cleared too.
        BoundingBox area = new BoundingBox(minX - 1, waterY - MAX_HOLE_DEPTH - 1, minZ - 1,
            maxX + 1, topY + 1, maxZ + 1);
        state.current = new Tsunami(waterY, height, columns, drawnBack, area);
        return true;
    }

    private static long columnKey(int x, int z) {
        // x goes in the high 32 bits. z is masked so a negative z does not fill in x's bits: (-1,
        // -2) gives 0xFFFFFFFFFFFFFFFE. The key is read back as x = key >> 32 and z = (int) key.
        return ((long) x << 32) | (z & 0xFFFFFFFFL);
    }

    /** Dips in the swept area that water cannot drain out of: fill them up to
     *  their spill level (or the water level the wave reached, if lower) and
     *  keep each connected body as a flood pool. */
    private static void keepTrappedWater(ServerLevel level, Tsunami tsunami) {
        Map<Long, Integer> ground = new HashMap<>();
        for (List<Cell> column : tsunami.columns) {
            for (Cell cell : column) ground.put(columnKey(cell.x(), cell.z()), cell.groundY());
        }
        int topY = tsunami.waterY + tsunami.height;
        int[][] sides = {{1, 0}, {-1, 0}, {0, 1}, {0, -1}};
        // Spill level per column, found by a priority flood from the border of
        // the swept area: the lowest height water there could drain out over.
        Map<Long, Integer> rim = new HashMap<>();
        PriorityQueue<long[]> queue = new PriorityQueue<>(Comparator.comparingLong(element -> element[0]));
        for (Map.Entry<Long, Integer> entry : ground.entrySet()) {
            int x = (int) (entry.getKey() >> 32);
            int z = (int) (long) entry.getKey();
            for (int[] s : sides) {
                long neighbour = columnKey(x + s[0], z + s[1]);
                if (!ground.containsKey(neighbour)) {
                    Integer outside = groundBelow(level, x + s[0], z + s[1], topY, tsunami.waterY - MAX_HOLE_DEPTH);
                    // Where nothing solid is found outside, water spills at the search floor, so
                    // the border column spills over its own ground.
                    int escape = outside == null ? tsunami.waterY - MAX_HOLE_DEPTH : outside;
                    // A border column cannot hold water above its own ground or above the ground
                    // just outside it, whichever is higher.
                    queue.add(new long[]{Math.max(entry.getValue(), escape), entry.getKey()});
                }
            }
        }
        // Lowest spill level first; each column keeps the first value it is
        // reached with.
        while (!queue.isEmpty()) {
            long[] e = queue.poll();
            // Lower values come off the queue first, so the first value a column gets is its
            // lowest spill level.
            if (rim.containsKey(e[1])) continue;
            rim.put(e[1], (int) e[0]);
            int x = (int) (e[1] >> 32);
            int z = (int) e[1];
            for (int[] s : sides) {
                long neighbour = columnKey(x + s[0], z + s[1]);
                if (ground.containsKey(neighbour) && !rim.containsKey(neighbour)) {
                    // Water entering a neighbour must first rise over the higher of the path's
                    // spill level and that neighbour's ground.
                    queue.add(new long[]{Math.max(ground.get(neighbour), e[0]), neighbour});
                }
            }
        }
        // Fill each dip: from its ground surface up to the spill level,
        // or up to the water level actually reached, whichever is lower.
        Set<BlockPos> trapped = new HashSet<>();
        for (Map.Entry<Long, Integer> entry : ground.entrySet()) {
            int x = (int) (entry.getKey() >> 32);
            int z = (int) (long) entry.getKey();
            int groundY = entry.getValue();
            Integer rimY = rim.get(entry.getKey());
            // Only columns below their spill level, on natural ground, hold water.
            if (rimY == null || rimY <= groundY
                || !level.getBlockState(new BlockPos(x, groundY, z)).is(ModTags.Blocks.NATURAL_GROUND)) continue;
            // Rounds up to whole blocks: 20 units gives waterY + 3, the block holding the top
            // partial layer.
            int reachedTop = tsunami.waterY + (tsunami.maxUnits.getOrDefault(entry.getKey(), 0) + 7) / 8;
            int fillTop = Math.min(Math.min(rimY, reachedTop), topY);
            for (int y = groundY + 1; y <= fillTop; y++) {
                BlockPos pos = new BlockPos(x, y, z);
                BlockState state = level.getBlockState(pos);
                // Filling stops at the first block that is neither air nor flowing water.
                if (!state.isAir() && !(state.is(Blocks.WATER) && !state.getFluidState().isSource())) break;
                // The default water state is a source, so this water stays put when the rest
                // drains.
                level.setBlock(pos, Blocks.WATER.defaultBlockState(), Block.UPDATE_ALL);
                trapped.add(pos);
            }
        }
        // Group the trapped water into connected bodies and register each
        // as a flood pool.
        Set<BlockPos> left = new HashSet<>(trapped);
        while (!left.isEmpty()) {
            BlockPos start = left.iterator().next();
            List<BlockPos> pool = new ArrayList<>();
            ArrayDeque<BlockPos> todo = new ArrayDeque<>();
            todo.add(start);
            left.remove(start);
            while (!todo.isEmpty()) {
                BlockPos pos = todo.poll();
                pool.add(pos);
                // Connected in all six directions, so stacked blocks of one dip form one pool.
                for (Direction d : Direction.values()) {
                    BlockPos next = pos.relative(d);
                    if (left.remove(next)) todo.add(next);
                }
            }
            FloodPools.addPool(level, pool);
        }
        if (Config.debugLogging && !trapped.isEmpty()) {
            DynamicEnvironment.LOGGER.info("[Tsunamis debug] {} blocks of flood water trapped in dips", trapped.size());
        }
    }

    private static int inlandCoord(BlockPos pos, Direction inland) {
        // The position projected on the inland axis. With inland pointing west, this gives -x.
        return pos.getX() * inland.getStepX() + pos.getZ() * inland.getStepZ();
    }

    /** Scan down from {@code fromY} for the first solid block; null if a chunk is not ready or none is found down to {@code toY}. */
    private static Integer groundBelow(ServerLevel level, int x, int z, int fromY, int toY) {
        for (int y = fromY; y >= toY; y--) {
            BlockPos pos = new BlockPos(x, y, z);
            if (!Chunks.isReady(level, pos)) return null;
            BlockState state = level.getBlockState(pos);
            boolean passable = state.isAir()
                || state.is(ModTags.Blocks.TSUNAMI_BREAKABLE)
                || (state.canBeReplaced() && state.getFluidState().isEmpty());
            if (!passable) return y;
        }
        return null;
    }
}
