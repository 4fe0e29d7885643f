package com.normebex.dynamicenvironment.waves;

import com.normebex.dynamicenvironment.Config;
import com.normebex.dynamicenvironment.DynamicEnvironment;
import com.normebex.dynamicenvironment.ModTags;
import com.normebex.dynamicenvironment.water.Shoreline;
import com.normebex.dynamicenvironment.world.Chunks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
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

// Waves: every so often, water rolls in from the open sea, moves up the beach
// over the land, holds for a while and then drains back.
@EventBusSubscriber(modid = "dynamicenvironment")
public class Waves {
    // Fluid tick delay used when a finished wave's water is handed back.
    private static final int WATER_TICK_DELAY = 5;
    // Shorter shoreline fronts are puddles, not waves.
    private static final int MIN_FRONT_LENGTH = 3;
    // When a round starts no wave, try again soon rather than waiting out a
    // whole interval.
    private static final int RETRY_TICKS = 40;
    // Attempts per wave before the round gives up on hitting its target —
    // bounds a round's cost where the coast is unfit for waves.
    private static final int ATTEMPTS_PER_WAVE = 6;

    /**
     * Blocks run from the feed at the water's edge (index 0) inland, one per step. Index 0 is what
     * marks a shoreline spot as taken by a running wave.
     */
    private record Column(List<BlockPos> blocks) {}

    private static final class Wave {
        final List<Column> columns;
        final int reach;

        // This wave's pace and hold time, taken from the config at spawn.
        final int ticksPerBlock;
        final int holdTicks;
        // Ticks since the wave started.
        int age;
        // Every water block this wave owns (and thus releases when it ends).
        final Set<BlockPos> placed = new HashSet<>();

        Wave(List<Column> columns, int reach, int ticksPerBlock, int holdTicks) {
            this.columns = columns;
            this.reach = reach;
            this.ticksPerBlock = ticksPerBlock;
            this.holdTicks = holdTicks;
        }

        // Front of shore is deepest-ish; it thins toward inland so the rim
        // reads as foam.
        int amountAt(int k) {
            // Water is deepest at the feed and one level lower per step inland, clamped to 1..7.
            // With reach 5 the column gets 6,5,4,3,2. With reach 7 it gets 7,7,6,5,4,3,2.
            return Math.max(1, Math.min(7, reach + 1 - k));
        }

        int rollInTicks() {
            // Ticks for the front to reach its last index. For example, reach 5 at 4 ticks per
            // block gives 20 ticks.
            return reach * ticksPerBlock;
        }
    }

    // All state is transient; waves are not saved.
    private static final Map<ServerLevel, List<Wave>> ACTIVE_WAVES = new WeakHashMap<>();
    // Next level-tick at which each player's coast gets a fresh wave round.
    private static final Map<UUID, Long> NEXT_WAVE_TICK = new HashMap<>();
    // Blocks of retired waves still waiting for their drain tick, because their chunk was not
    // ready; their fluid ticks were cleared while the wave held.
    private static final Map<ServerLevel, Set<BlockPos>> UNRELEASED = new WeakHashMap<>();

    @SubscribeEvent
    public static void onLevelTick(LevelTickEvent.Post event) {
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        // Running waves are ticked before the enabled check, so turning waves off still lets
        // existing ones finish and drain.
        List<Wave> waves = ACTIVE_WAVES.computeIfAbsent(level, l -> new ArrayList<>());
        tickActiveWaves(level, waves);
        if (!Config.wavesEnabled) return;

        long now = level.getGameTime();
        for (ServerPlayer player : level.players()) {
            if (player.isSpectator()) continue;
            // A player with no entry defaults to 0, so their first round starts on the first tick
            // they are seen.
            long next = NEXT_WAVE_TICK.getOrDefault(player.getUUID(), 0L);
            if (now < next) continue;
            int started = startRound(level, player, waves);
            // A round that started a wave waits a random interval. A round that started none
            // retries after RETRY_TICKS.
            NEXT_WAVE_TICK.put(player.getUUID(), now
                    + (started > 0 ? randomBetween(level.getRandom(),
                    Config.waveMinIntervalTicks, Config.waveMaxIntervalTicks) : RETRY_TICKS));
        }
    }

    // Starts one wave round near the player right away.
    public static int triggerNear(ServerLevel level, ServerPlayer player) {
        return startRound(level, player, ACTIVE_WAVES.computeIfAbsent(level, l -> new ArrayList<>()));
    }

    private static int startRound(ServerLevel level, ServerPlayer player, List<Wave> waves) {
        // Feed blocks of every running wave in this level. New fronts grow around them, so two
        // waves never share a feed.
        Set<BlockPos> occupied = new HashSet<>();
        for (Wave wave : waves) {
            for (Column column : wave.columns) occupied.add(column.blocks().get(0));
        }
        int target = randomBetween(level.getRandom(), Config.waveMinPerRound, Config.waveMaxPerRound);
        int started = 0;
        int columns = 0;
        // With a target of 3, at most 18 attempts are made. The loop also stops once this level
        // holds waveMaxActive waves, counted across all players.
        for (int attempt = 0; attempt < target * ATTEMPTS_PER_WAVE && started < target
                && waves.size() < Config.waveMaxActive; attempt++) {
            Wave wave = tryStartWave(level, player, occupied);
            if (wave == null) continue;
            waves.add(wave);
            wave.columns.forEach(column -> occupied.add(column.blocks().get(0)));
            started++;
            columns += wave.columns.size();
        }
        if (Config.debugLogging && started > 0) {
            DynamicEnvironment.LOGGER.info("[Waves debug] round near {}: {} waves, {} shoreline blocks, {} waves running",
                    player.getName().getString(), started, columns, waves.size());
        }
        return started;
    }

    private static void tickActiveWaves(ServerLevel level, List<Wave> waves) {
        Set<BlockPos> unreleased = UNRELEASED.computeIfAbsent(level, l -> new HashSet<>());
        Iterator<Wave> it = waves.iterator();
        while (it.hasNext()) {
            Wave wave = it.next();
            wave.age++;
            // The wave retires on the first tick after roll-in plus hold. With a 20-tick roll-in
            // and 60-tick hold, that is age 81.
            if (wave.age > wave.rollInTicks() + wave.holdTicks) {
                // Retirement: hand every owned block back to normal fluid
                // ticks so the water drains away.
                unreleased.addAll(wave.placed);
                it.remove();
                continue;
            }
            // The front reaches column-index k once age >= k * this wave's
            // ticksPerBlock and holds at the last index until retirement.
            int front = Math.min(wave.reach - 1, wave.age / wave.ticksPerBlock);
            for (Column column : wave.columns) {
                for (int k = 0; k <= front && k < column.blocks().size(); k++) {
                    BlockPos pos = column.blocks().get(k);
                    // Blocks past an unloaded one in this column are left alone this tick.
                    if (!Chunks.isReady(level, pos)) break;
                    FluidState water = Fluids.FLOWING_WATER.getFlowing(wave.amountAt(k), false);
                    BlockState state = level.getBlockState(pos);
                    boolean flowingWater = state.is(Blocks.WATER) && !state.getFluidState().isSource();
                    // Only air and flowing water can take the wave. A source block or any other
                    // block ends this column for this tick.
                    if (!state.isAir() && !flowingWater) {
                        // Something solid now fills what this wave reached —
                        // the surge stops where it meets it.
                        break;
                    }
                    // Already at the wave's level means no setBlock, so a holding wave does not
                    // cause block updates every tick.
                    if (!state.getFluidState().equals(water)) {
                        // Set this block to the wave's water level.
                        level.setBlock(pos, water.createLegacyBlock(), Block.UPDATE_ALL);
                    }
                    // Recorded even when unchanged, so release reaches every block this wave
                    // filled.
                    wave.placed.add(pos);
                }
            }
            // Clear pending fluid ticks on the owned blocks so vanilla flow
            // does not spread or drain the wave's water while it holds.
            for (BlockPos pos : wave.placed) level.getFluidTicks().clearArea(new BoundingBox(pos));
        }
        release(level, unreleased);
    }

    private static void release(ServerLevel level, Set<BlockPos> owned) {
        for (Iterator<BlockPos> it = owned.iterator(); it.hasNext(); ) {
            BlockPos pos = it.next();
            // Owned blocks in unloaded chunks stay, and get their drain tick once their chunk is
            // ready again.
            if (!Chunks.isReady(level, pos)) continue;
            it.remove();
            FluidState fluid = level.getFluidState(pos);
            // Empty blocks and sources are left as they are. Only flowing water is scheduled to
            // drain.
            if (fluid.isEmpty() || fluid.isSource()) continue;
            level.scheduleTick(pos, fluid.getType(), WATER_TICK_DELAY);
        }
    }

    private static Wave tryStartWave(ServerLevel level, ServerPlayer player, Set<BlockPos> occupied) {
        RandomSource random = level.getRandom();
        int radius = Config.waveRadius;
        // Uniform offset in [-radius, radius] on each axis around the player.
        int x = player.getBlockX() + random.nextInt(radius * 2 + 1) - radius;
        int z = player.getBlockZ() + random.nextInt(radius * 2 + 1) - radius;
        if (!Chunks.isReady(level, new BlockPos(x, 0, z))) return null;
        // WORLD_SURFACE gives the Y above the top block, so - 1 is the top block itself.
        int surfaceY = level.getHeight(Heightmap.Types.WORLD_SURFACE, x, z) - 1;
        BlockPos water = new BlockPos(x, surfaceY, z);
        // Big water only — waves roll in from the sea, not from small ponds.
        if (!Shoreline.isWaterSource(level, water) || !Shoreline.isBigWater(level, water)) return null;
        BlockPos firstFeed = Shoreline.findNearestFeed(level, water, occupied);
        if (firstFeed == null) return null;
        // Grow the front along the shoreline from the first feed block.
        List<BlockPos> feeds = Shoreline.collectShoreline(level, firstFeed, occupied, Config.waveMaxFrontLength);
        if (feeds.size() < MIN_FRONT_LENGTH) return null;
        // A wave reaches further in rain and thunder.
        int reach = randomBetween(random, Config.waveMinReach, Config.waveMaxReach)
                + (level.isThundering() ? Config.waveThunderBonus
                : level.isRaining() ? Config.waveRainBonus : 0);
        // Bonuses can push reach past 7. The cap keeps columns at most 7 blocks, in line with
        // amountAt's clamp.
        reach = Math.min(reach, 7);
        return createWave(level, feeds, reach);
    }

    private static Wave createWave(ServerLevel level, List<BlockPos> feeds, int reach) {
        List<Column> columns = new ArrayList<>();
        for (BlockPos feed : feeds) columns.add(buildColumn(level, feed, reach));
        return new Wave(columns, reach,
                Config.waveTicksPerBlock, Config.waveHoldTicks);
    }

    // Starts a wave directly from the given feed blocks.
    public static void startWave(ServerLevel level, List<BlockPos> feeds, int reach) {
        ACTIVE_WAVES.computeIfAbsent(level, l -> new ArrayList<>())
                .add(createWave(level, feeds, Math.min(reach, 7)));
    }

    private static Column buildColumn(ServerLevel level, BlockPos feed, int reach) {
        Direction sea = Shoreline.seaDirection(level, feed);
        // Without a sea direction the column is only the feed block.
        Direction inland = sea == null ? null : sea.getOpposite();
        List<BlockPos> blocks = new ArrayList<>();
        blocks.add(feed);
        BlockPos pos = feed;
        // The walk starts at k = 1 because the feed is index 0. It stops at the first unloaded or
        // non-air block, or where the block beneath is not WAVE_SHORE.
        for (int k = 1; k < reach && inland != null; k++) {
            pos = pos.relative(inland);
            if (!Chunks.isReady(level, pos) || !level.getBlockState(pos).isAir()) break;
            if (!level.getBlockState(pos.below()).is(ModTags.Blocks.WAVE_SHORE)) break;
            blocks.add(pos);
        }
        return new Column(blocks);
    }

    private static int randomBetween(RandomSource random, int min, int max) {
        // Inclusive of both ends. For example, 2..4 yields 2, 3 or 4. Requires max >= min.
        return min + random.nextInt(max - min + 1);
    }
}
