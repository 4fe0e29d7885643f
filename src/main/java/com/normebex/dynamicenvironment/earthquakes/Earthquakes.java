package com.normebex.dynamicenvironment.earthquakes;

import com.normebex.dynamicenvironment.Config;
import com.normebex.dynamicenvironment.DynamicEnvironment;
import com.normebex.dynamicenvironment.ModTags;
import com.normebex.dynamicenvironment.network.ModNetwork;
import com.normebex.dynamicenvironment.rockfalls.RockFalls;
import com.normebex.dynamicenvironment.sinkholes.Sinkholes;
import com.normebex.dynamicenvironment.tsunamis.Tsunamis;
import com.normebex.dynamicenvironment.world.Chunks;
import com.normebex.dynamicenvironment.world.Grounding;
import com.normebex.dynamicenvironment.world.Terrain;
import com.normebex.dynamicenvironment.world.VillagerAlarm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

/**
 * Earthquakes: shaking events that crack the ground, break fragile blocks
 * and can set off rock falls, sinkholes and tsunamis.
 *
 * A quake is a timeline of small effects spread over its duration rather
 * than a single burst. Only natural ground is cracked and each candidate
 * block has to pass a grounding test (see {@link Grounding}).
 */
@EventBusSubscriber(modid = "dynamicenvironment")
public class Earthquakes {
    /** Radius examined for fragile blocks around the epicentre. */
    private static final int FRAGILE_RADIUS = 16;
    /** Vertical sampling depth below the epicentre. */
    private static final int FRAGILE_DOWN = 8;
    /** Vertical sampling height above the epicentre. */
    private static final int FRAGILE_UP = 16;
    /** Radius in which rock falls, sinkholes and cracks are centred. */
    private static final int EFFECT_RADIUS = 24;
    /** Ticks between the end of the quake and the tsunami it sometimes spawns. */
    private static final int TSUNAMI_DELAY = 60;

    /**
     * tick counts from the quake's start (age 0); the action runs on the single tick where age
     * equals it.
     */
    private record Event(int tick, Runnable action) {}

    /**
     * A quake stays current until its latest event has run, which may be after duration (the
     * tsunami fires at duration + TSUNAMI_DELAY).
     */
    private static final class Quake {
        final BlockPos epicentre;
        final int duration;
        final Grounding grounding;
        final List<Event> events = new ArrayList<>();
        int age;

        Quake(BlockPos epicentre, int duration, Grounding grounding) {
            this.epicentre = epicentre;
            this.duration = duration;
            this.grounding = grounding;
        }
    }

    /**
     * At most one quake per level. Weak keys let an unloaded level drop its quake with it.
     */
    private static final Map<ServerLevel, Quake> CURRENT = new WeakHashMap<>();
    /** Per-player next-quake game time. */
    private static final Map<UUID, Long> NEXT_QUAKE =
            new HashMap<>();

    @SubscribeEvent
    public static void onLevelTick(LevelTickEvent.Post event) {
        if (!(event.getLevel() instanceof ServerLevel level)) return;

        // The running quake is advanced before the enabled check, so turning quakes off mid-run
        // still lets it finish.
        Quake quake = CURRENT.get(level);
        if (quake != null && tick(level, quake)) CURRENT.remove(level);

        if (!Config.quakesEnabled) return;
        long now = level.getGameTime();
        // per-player timers (see NEXT_QUAKE)
        for (ServerPlayer player : level.players()) {
            if (player.isSpectator()) continue;
            Long due = NEXT_QUAKE.get(player.getUUID());
            if (due == null) {
                // A player seen for the first time only gets a timer, so a quake never fires on
                // the tick they appear.
                NEXT_QUAKE.put(player.getUUID(), now + randomInterval(level.getRandom()));
                continue;
            }
            if (now < due) continue;
            // A due timer is left unchanged while a quake runs, so that player triggers on the
            // first tick after it ends. Once one player triggers, the rest skip here.
            if (CURRENT.containsKey(level)) continue; // one quake per level
            NEXT_QUAKE.put(player.getUUID(), now + randomInterval(level.getRandom()));
            triggerNear(level, player);
        }
    }

    /**
     * Uniform in [min, max). Example: min 24000, max 48000, nextDouble 0.5 gives 36000. Equal
     * bounds give a fixed interval.
     */
    private static long randomInterval(RandomSource random) {
        return Config.quakeMinIntervalTicks
                + (long) (random.nextDouble()
                        * (Config.quakeMaxIntervalTicks - Config.quakeMinIntervalTicks));
    }

    /** Starts an earthquake near the player. */
    public static boolean triggerNear(ServerLevel level, ServerPlayer player) {
        RandomSource random = level.getRandom();
        int r = Config.quakeRadius;
        // Offset is uniform in [-r, r]; r = 0 keeps the epicentre on the player. A negative r
        // would make the nextInt bound invalid.
        int x = player.getBlockX() + (r == 0 ? 0 : random.nextInt(r * 2 + 1) - r);
        int z = player.getBlockZ() + (r == 0 ? 0 : random.nextInt(r * 2 + 1) - r);
        if (!Chunks.isReady(level, new BlockPos(x, 0, z))) {
            // chunk not ready - fall back to the player's column
            x = player.getBlockX();
            z = player.getBlockZ();
        }
        Grounding grounding = Grounding.forLevel(level);
        // The heightmap height is the first free y above the column's top block, so the epicentre
        // sits one above the ground and below() is the ground.
        BlockPos epicentre = new BlockPos(x, level.getHeight(
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z), z);

        // if that spot has no ground under it, anchor the quake on the
        // column's generated surface instead
        if (!grounding.isGrounded(epicentre.below()))
            epicentre = new BlockPos(x,
                    Grounding.generatedGroundHeight(level, x, z) + 1, z);

        // Inclusive range [min, max]. Example: 100 and 200 give nextInt(101), so 100 to 200.
        // Requires max >= min.
        int duration = Config.quakeMinTicks
                + random.nextInt(Config.quakeMaxTicks - Config.quakeMinTicks + 1);
        return start(level, epicentre, duration, grounding);
    }

    /**
     * Starts a quake at the given block. Returns false if one is already running.
     */
    public static boolean start(ServerLevel level, BlockPos epicentre, int duration) {
        return start(level, epicentre, duration, Grounding.forLevel(level));
    }

    public static boolean start(ServerLevel level, BlockPos epicentre, int duration,
                                 Grounding grounding) {
        // Returns before any effect is scheduled or any packet is sent.
        if (CURRENT.containsKey(level)) return false;
        RandomSource random = level.getRandom();
        Quake quake = new Quake(epicentre, duration, grounding);

        // shake the players close enough to feel it, on solid ground only.
        // Intensity falls off with distance.
        for (ServerPlayer player : level.players()) {
            double distance = Math.sqrt(player.blockPosition().distSqr(epicentre));
            if (distance > Config.quakeFeltRange) continue;
            if (!grounding.isStandingOnGround(player.blockPosition())) continue;
            // Linear falloff, floored at 15% of full intensity. With a felt range of 64, distance
            // 32 gives 0.5 and distance 60 gives 0.15, not 0.0625.
            float strength = (float) (Config.quakeIntensity
                    * Math.max(0.15, 1.0 - distance / Config.quakeFeltRange));
            ModNetwork.sendShake(player, strength, duration);
        }

        // rock falls spread over the quake's duration
        for (int i = 0, n = random.nextInt(Config.quakeMaxRockFalls + 1); i < n; i++)
            quake.events.add(new Event(random.nextInt(duration),
                    () -> RockFalls.triggerAround(level, epicentre, EFFECT_RADIUS)));

        // cracks over the natural ground
        for (int i = 0, n = 1 + random.nextInt(Math.max(1, Config.quakeMaxCracks));
                i < n && Config.quakeMaxCracks > 0; i++)
            quake.events.add(new Event(random.nextInt(duration),
                    () -> crackNear(level, epicentre, grounding)));

        // quakes sometimes open a sinkhole
        if (random.nextDouble() < Config.quakeSinkholeChance)
            quake.events.add(new Event(random.nextInt(duration),
                    () -> Sinkholes.triggerNear(level, epicentre, EFFECT_RADIUS)));

        // fragile blocks (ModTags.Blocks.QUAKE_BREAKABLE) on grounded
        // positions may break under the shaking
        for (BlockPos pos : BlockPos.betweenClosed(
                epicentre.offset(-FRAGILE_RADIUS, -FRAGILE_DOWN, -FRAGILE_RADIUS),
                epicentre.offset(FRAGILE_RADIUS, FRAGILE_UP, FRAGILE_RADIUS))) {
            // Readiness comes first so the scan never reads the state of an unready chunk.
            if (!Chunks.isReady(level, pos)) continue;
            if (!level.getBlockState(pos).is(ModTags.Blocks.QUAKE_BREAKABLE)) continue;
            if (random.nextDouble() >= Config.quakeBreakChance) continue;
            if (!grounding.isGrounded(pos)) continue;
            // betweenClosed reuses one mutable position. Without the copy, every queued action
            // would point at the last position iterated.
            BlockPos fragile = pos.immutable();
            quake.events.add(new Event(random.nextInt(duration),
                    () -> {
                        // Checked again when the event fires, since the block may have changed
                        // since it was scheduled.
                        if (level.getBlockState(fragile).is(ModTags.Blocks.QUAKE_BREAKABLE))
                            level.destroyBlock(fragile, true);
                    }));
        }

        // sometimes a tsunami follows a short while after the shaking stops,
        // aimed at the player nearest the epicentre
        if (random.nextDouble() < Config.quakeTsunamiChance) {
            // The target is picked when this fires, not when the quake starts.
            quake.events.add(new Event(duration + TSUNAMI_DELAY, () -> {
                ServerPlayer nearest = nearestPlayer(level, epicentre);
                if (nearest != null) Tsunamis.triggerNear(level, nearest);
            }));
        }

        CURRENT.put(level, quake);
        // This covers age 0; the periodic alarm in tick() starts at age 100.
        alarmVillagers(level, quake);
        if (Config.debugLogging)
            DynamicEnvironment.LOGGER.info(
                    "[Earthquakes debug] earthquake at {} for {} ticks with {} events",
                    epicentre, duration, quake.events.size());
        return true;
    }

    /** Advances one quake by a tick. Returns true once it has run its course. */
    private static boolean tick(ServerLevel level, Quake quake) {
        // Post-increment, so the first tick sees age 0.
        int age = quake.age++;

        // keep raising the alarm for the quake's entire length
        if (age > 0 && age < quake.duration && age % VillagerAlarm.REPEAT_TICKS == 0) alarmVillagers(level, quake);

        // periodic rumble and crunching for the quake's duration
        boolean thunder = age % 60 == 0;
        // At age 0 thunder and thump both fire. Crunch falls on ages 10, 45, 80 and so on.
        boolean thump = age % 25 == 0;
        boolean crunch = age % 35 == 10;
        if (age < quake.duration && (thunder || thump || crunch)) {
            double range = Config.quakeFeltRange;
            for (ServerPlayer player : level.players()) {
                double distance = Math.sqrt(player.blockPosition().distSqr(quake.epicentre));
                if (distance > range) continue;
                if (!quake.grounding.isStandingOnGround(player.blockPosition())) continue;
                // Volume is floored at 30% of full for far-off grounded players.
                float near = (float) Math.max(0.3, 1.0 - distance / range);
                if (thunder) player.playNotifySound(SoundEvents.LIGHTNING_BOLT_THUNDER,
                        SoundSource.AMBIENT, 0.8F * near, 0.5F);
                if (thump) player.playNotifySound(
                        SoundEvents.GENERIC_EXPLODE.value(), SoundSource.AMBIENT,
                        0.3F * near, 0.5F);
                if (crunch) player.playNotifySound(SoundEvents.DEEPSLATE_BREAK,
                        SoundSource.BLOCKS, 0.7F * near, 0.5F);
            }
        }

        // Starting at duration keeps the quake for at least duration + 1 ticks. Example: duration
        // 200 with a tsunami at 260 is removed on the tick where age is 261, after every event has
        // run exactly once.
        int lastEvent = quake.duration;
        for (Event event : quake.events) {
            if (event.tick() == age) event.action().run();
            lastEvent = Math.max(lastEvent, event.tick());
        }
        return age > lastEvent;
    }

    /**
     * Sounds the village alarm within the felt range, for entities standing
     * on ground. Grounding-gated like the shaking.
     */
    private static void alarmVillagers(ServerLevel level, Quake quake) {
        // The alarm keeps its filter after the quake ends, so the filter holds only the grounding,
        // not the quake, whose events hold the level.
        Grounding grounding = quake.grounding;
        VillagerAlarm.sound(level, quake.epicentre, Config.quakeFeltRange,
                entity -> grounding.isStandingOnGround(entity.blockPosition()));
    }

    private static ServerPlayer nearestPlayer(ServerLevel level, BlockPos pos) {
        ServerPlayer best = null;
        double bestDistance = Double.MAX_VALUE;
        for (ServerPlayer player : level.players()) {
            double d = player.blockPosition().distSqr(pos);
            // spectators are never the target
            if (player.isSpectator()) continue;
            // Strict comparison, so on a tie the player listed first is kept.
            if (d < bestDistance) { bestDistance = d; best = player; }
        }
        return best;
    }

    // ------------------------------------------------------------------
    //  Surface cracks
    // ------------------------------------------------------------------

    /** Picks a random spot on grounded natural terrain and cracks it. */
    private static void crackNear(ServerLevel level, BlockPos epicentre, Grounding grounding) {
        RandomSource random = level.getRandom();
        // Gives up silently after 20 columns that yield no removed block.
        for (int attempt = 0; attempt < 20; attempt++) {
            int x = epicentre.getX() + random.nextInt(EFFECT_RADIUS * 2 + 1) - EFFECT_RADIUS;
            int z = epicentre.getZ() + random.nextInt(EFFECT_RADIUS * 2 + 1) - EFFECT_RADIUS;
            // never touch a chunk that isn't ready
            if (!Chunks.isReady(level, new BlockPos(x, 0, z))) continue;
            // getHeight returns the free y above the top block, hence the -1.
            int heightmapTop = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z) - 1;
            // the heightmap top may not be natural ground; Terrain finds the
            // natural surface below it
            Integer surface = Terrain.naturalSurface(level, x, z, heightmapTop, 2);
            if (surface == null) continue;
            BlockPos top = new BlockPos(x, surface, z);
            if (!grounding.isGrounded(top)) continue;
            int removed = crackAt(level, top, Direction.Plane.HORIZONTAL.getRandomDirection(random),
                    3 + random.nextInt(6), 2 + random.nextInt(3));
            if (removed > 0) return;
        }
    }

    /**
     * Cracks the ground along a thin winding trench starting at {@code startTop}
     * (the topmost natural block of that column) and heading in {@code direction}.
     * Only natural ground is removed, and the trench stops going deeper at any
     * block next to a fluid.
     *
     * @return the number of blocks removed (0 if nothing valid)
     */
    public static int crackAt(ServerLevel level, BlockPos startTop, Direction direction,
                               int length, int depth) {
        RandomSource random = level.getRandom();
        int removed = 0;
        int x = startTop.getX(), z = startTop.getZ();
        for (int i = 0; i < length; i++) {
            if (i > 0) {
                x += direction.getStepX();
                z += direction.getStepZ();
                // wander a little so the crack isn't perfectly straight
                if (random.nextFloat() < 0.3f) {
                    Direction side = random.nextBoolean() ? direction.getClockWise()
                            : direction.getCounterClockWise();
                    x += side.getStepX();
                    z += side.getStepZ();
                }
            }
            BlockPos column = new BlockPos(x, startTop.getY(), z);
            // Break, not continue: the crack ends at the first unready column.
            if (!Chunks.isReady(level, column)) break;
            // find the natural surface of the column we stepped to
            Integer topOrNull = Terrain.naturalSurface(level, x, z, startTop.getY(), 2);
            if (topOrNull == null) continue;
            int top = topOrNull;
            BlockPos above = new BlockPos(x, top + 1, z);
            BlockState aboveState = level.getBlockState(above);

            // taper the depth at the crack's two ends, so it is a shallow
            // carved trench rather than a rectangular pit
            int edge = Math.min(i, length - 1 - i);
            // Example: length 6, depth 3 gives edge 0,1,2,2,1,0 and depths 1,2,3,3,2,1.
            int here = Math.max(1, Math.min(depth, 1 + edge));
            // clear whatever sits on the surface block first
            if (!aboveState.isAir()) level.destroyBlock(above, true);
            for (int d = 0; d < here; d++) {
                BlockPos pos = new BlockPos(x, top - d, z);
                BlockState state = level.getBlockState(pos);
                // natural ground only
                if (!state.is(ModTags.Blocks.NATURAL_GROUND)) break;
                // keep the crack dry: stop at a block next to any fluid
                if (touchesFluid(level, pos)) break;
                if (d == 0) {
                    level.destroyBlock(pos, false);   // surface face: no drops
                } else {
                    // UPDATE_ALL notifies neighbours and sends the change to clients.
                    level.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
                }
                removed++;
            }
        }
        return removed;
    }

    private static boolean touchesFluid(ServerLevel level, BlockPos pos) {
        for (Direction direction : Direction.values()) {
            // All six neighbours count, including above and below.
            if (!level.getFluidState(pos.relative(direction)).isEmpty()) return true;
        }
        return false;
    }
}
