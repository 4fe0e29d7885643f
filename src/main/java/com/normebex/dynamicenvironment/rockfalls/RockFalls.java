package com.normebex.dynamicenvironment.rockfalls;

import com.normebex.dynamicenvironment.Config;
import com.normebex.dynamicenvironment.DynamicEnvironment;
import com.normebex.dynamicenvironment.ModTags;
import com.normebex.dynamicenvironment.world.Chunks;
import com.normebex.dynamicenvironment.world.Grounding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.function.BiPredicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

/**
 * Rockfalls: from time to time, a small clump of loose rock near a player comes down. Two kinds
 * are found:
 *
 *  - Cliff rocks: an exposed block with open air in front of it, falling sideways off the cliff.
 *  - Cave ceiling rocks: an overhead rock with open air below it, falling straight down.
 *
 * A found fall first gives a warning of dust and sound for a while, then the rocks drop as
 * {@link FallingBlockEntity}s that hurt whatever they land on.
 */
@EventBusSubscriber(modid = "dynamicenvironment")
public class RockFalls {
    /**
     * Vertical range above and below the center in which a cave start position is picked.
     */
    private static final int CAVE_VERTICAL_RANGE = 16;

    /**
     * A ceiling rock needs this much open air below it to count as loose.
     */
    private static final int MIN_DROP = 2;

    /**
     * Depth below the block in front of a cliff rock that must also be open air.
     */
    private static final int MIN_CLIFF_DROP = 3;

    /**
     * Random points a search tries before giving up.
     */
    private static final int ATTEMPTS = 60;

    /**
     * Number of found but ungrounded falls a search allows before it stops early.
     */
    private static final int MAX_GROUND_CHECKS = 6;

    /**
     * 200 ticks, 10 seconds at 20 ticks per second.
     */
    private static final int RETRY_TICKS = 200;

    /**
     * Keyed weakly by level, so the map does not keep a level alive.
     */
    private static final Map<ServerLevel, List<PendingFall>> PENDING = new WeakHashMap<>();

    /**
     * Keyed by player only, so a schedule is shared across levels and carries over between
     * dimensions.
     */
    private static final Map<UUID, Long> NEXT_FALL_TICK = new HashMap<>();

    /**
     * One rock in a fall: where it sits, and where its falling block spawns. {@code fallFrom} is
     * the empty block beside a cliff, or the rock's own {@link #source} for a block dropping from a
     * ceiling.
     */
    public record Rock(BlockPos source, BlockPos fallFrom) {}

    /**
     * Rock positions are fixed when the fall is found and are checked again only when they drop.
     */
    private static final class PendingFall {
        final List<Rock> rocks;
        int warningTicksLeft;

        PendingFall(List<Rock> rocks, int warningTicks) {
            this.rocks = rocks;
            this.warningTicksLeft = warningTicks;
        }
    }

    @SubscribeEvent
    public static void onLevelTick(LevelTickEvent.Post event) {
        if (!(event.getLevel() instanceof ServerLevel level)) {
            return;
        }
        // Always drain in-flight rockfalls, so disabling the mechanic never strands pending events.
        List<PendingFall> pending = PENDING.computeIfAbsent(level, l -> new ArrayList<>());
        tickPending(level, pending);

        if (!Config.rockFallsEnabled) {
            return;
        }

        long now = level.getGameTime();
        for (ServerPlayer player : level.players()) {
            if (player.isSpectator()) {
                continue;
            }
            Long next = NEXT_FALL_TICK.get(player.getUUID());
            // A player seen for the first time is only scheduled, so no fall can start on that
            // tick.
            if (next == null) {
                NEXT_FALL_TICK.put(player.getUUID(),
                        now + randomBetween(level.getRandom(), Config.rockFallMinIntervalTicks, Config.rockFallMaxIntervalTicks));
                continue;
            }
            if (now < next) {
                continue;
            }
            // A miss retries after a short delay instead of waiting out a full interval.
            List<Rock> rocks = findRockFall(level, player);
            if (rocks.isEmpty()) {
                NEXT_FALL_TICK.put(player.getUUID(), now + RETRY_TICKS);
                continue;
            }
            // The next interval counts from now, so the warning time falls inside it.
            startRockFall(level, rocks, randomBetween(level.getRandom(), Config.rockFallMinWarningTicks, Config.rockFallMaxWarningTicks));
            NEXT_FALL_TICK.put(player.getUUID(),
                    now + randomBetween(level.getRandom(), Config.rockFallMinIntervalTicks, Config.rockFallMaxIntervalTicks));
            if (Config.debugLogging) {
                DynamicEnvironment.LOGGER.info("[RockFalls debug] {} rocks near {} starting at {}",
                        rocks.size(), player.getName().getString(), rocks.get(0).source());
            }
        }
    }

    /**
     * Force-triggers a rockfall near a player. Looks for any cliff or cave ceiling within reach and
     * starts its warning phase.
     *
     * @return the position of the first rock, or null if no rock is in reach.
     */
    public static BlockPos triggerNear(ServerLevel level, ServerPlayer player) {
        List<Rock> rocks = findRockFall(level, player);
        if (rocks.isEmpty()) {
            return null;
        }
        startRockFall(level, rocks, randomBetween(level.getRandom(), Config.rockFallMinWarningTicks, Config.rockFallMaxWarningTicks));
        return rocks.get(0).source();
    }

    /**
     * Starts a pending rockfall: dust and sound warn for {@code warningTicks} before the rocks drop.
     */
    public static void startRockFall(ServerLevel level, List<Rock> rocks, int warningTicks) {
        PENDING.computeIfAbsent(level, l -> new ArrayList<>()).add(new PendingFall(rocks, warningTicks));
        // A dull stone crack as the rock starts to shift.
        BlockPos first = rocks.get(0).source();
        level.playSound(null, first, SoundEvents.STONE_HIT, SoundSource.BLOCKS, 1.0F, 0.5F);
    }

    private static void tickPending(ServerLevel level, List<PendingFall> pending) {
        Iterator<PendingFall> it = pending.iterator();
        while (it.hasNext()) {
            PendingFall fall = it.next();
            // Post-decrement: the old value is tested, so warningTicks N gives N warning ticks
            // (warn sees N-1 down to 0) and the drop on tick N+1. With N of 0 the rocks drop on
            // the first tick processed.
            if (fall.warningTicksLeft-- > 0) {
                warn(level, fall);
                continue;
            }
            it.remove();
            for (Rock rock : fall.rocks) {
                drop(level, rock);
            }
        }
    }

    private static void warn(ServerLevel level, PendingFall fall) {
        // Dust every 4 ticks, a gravel sound every 12.
        if (fall.warningTicksLeft % 4 != 0) {
            return;
        }
        for (Rock rock : fall.rocks) {
            BlockState state = level.getBlockState(rock.source());
            // A rock removed during the warning shows no dust, though the fall stays pending.
            if (state.isAir()) {
                continue;
            }
            // A ceiling rock shows dust in the block below it, a cliff rock in the air it will
            // fall into.
            BlockPos under = rock.fallFrom().equals(rock.source()) ? rock.source().below() : rock.fallFrom();
            level.sendParticles(new BlockParticleOption(ParticleTypes.FALLING_DUST, state),
                    under.getX() + 0.5, under.getY() + 0.9, under.getZ() + 0.5, 3, 0.3, 0.05, 0.3, 0);
        }
        // Reached only on multiples of 4, so this works because 12 is a multiple of 4. Since warn
        // last runs at 0, the final warning tick always gives both dust and sound.
        if (fall.warningTicksLeft % 12 == 0) {
            level.playSound(null, fall.rocks.get(0).source(), SoundEvents.GRAVEL_BREAK, SoundSource.BLOCKS, 0.6F, 0.6F);
        }
    }

    /**
     * Pops a rock from the world and sets it falling as a {@link FallingBlockEntity}. If the rock
     * is gone (something dug it out mid warning) or its fall spot is no longer free, the fall is
     * skipped, because otherwise a rock would just materialize.
     */
    private static void drop(ServerLevel level, Rock rock) {
        BlockState state = level.getBlockState(rock.source());
        // A ceiling rock has fallFrom equal to source, so only a cliff rock needs its spot in
        // front to still be air. The tag is checked again because the block may have changed
        // during the warning.
        if (!state.is(ModTags.Blocks.ROCKFALL) || !(level.getBlockState(rock.fallFrom()).isAir() || rock.fallFrom().equals(rock.source()))) {
            return;
        }
        // A cliff rock spawns beside its source, so the source is removed here; a ceiling rock
        // falls from its own position.
        if (!rock.fallFrom().equals(rock.source())) {
            // Only a cliff rock is removed here, because its falling block spawns in the spot
            // beside it.
            level.removeBlock(rock.source(), false);
        }
        FallingBlockEntity falling = FallingBlockEntity.fall(level, rock.fallFrom(), rubbleOf(state));
        // Damage per block fallen, capped at the configured maximum.
        falling.setHurtsEntities(Config.rockFallDamagePerBlock, Config.rockFallMaxDamage);
        level.playSound(null, rock.fallFrom(), SoundEvents.STONE_BREAK, SoundSource.BLOCKS, 1.0F, 0.8F);
    }

    /**
     * What a falling rock becomes: stone turns to cobblestone, deepslate to cobbled deepslate, and
     * anything else falls as its block's default state.
     */
    private static BlockState rubbleOf(BlockState state) {
        if (state.is(Blocks.STONE)) {
            return Blocks.COBBLESTONE.defaultBlockState();
        }
        if (state.is(Blocks.DEEPSLATE)) {
            return Blocks.COBBLED_DEEPSLATE.defaultBlockState();
        }
        return state.getBlock().defaultBlockState();
    }

    /**
     * Finds a fall within the configured radius of a player.
     */
    private static List<Rock> findRockFall(ServerLevel level, ServerPlayer player) {
        return findRockFallAround(level, player.blockPosition(), Config.rockFallRadius);
    }

    /**
     * Force-triggers a rockfall at or near a world spot. Scans the given radius so it lands on any
     * cliff or cave ceiling nearby.
     *
     * @return the position of the first rock, or null if no rock is in reach.
     */
    public static BlockPos triggerAround(ServerLevel level, BlockPos center, int radius) {
        List<Rock> rocks = findRockFallAround(level, center, radius);
        if (rocks.isEmpty()) {
            return null;
        }
        startRockFall(level, rocks, randomBetween(level.getRandom(), Config.rockFallMinWarningTicks, Config.rockFallMaxWarningTicks));
        return rocks.get(0).source();
    }

    /**
     * Scans a square around a center for a fall, picking cave or cliff at random for each point.
     * Only a fall whose first rock is grounded counts.
     */
    private static List<Rock> findRockFallAround(ServerLevel level, BlockPos center, int radius) {
        RandomSource random = level.getRandom();
        // Chosen once per search, so every attempt aims for the same cluster size.
        int size = randomBetween(random, Config.rockFallMinBlocks, Config.rockFallMaxBlocks);
        Grounding grounding = Grounding.forLevel(level);
        int groundChecks = 0;
        for (int attempt = 0; attempt < ATTEMPTS; attempt++) {
            // Offset in [-radius, radius]: radius 8 gives nextInt(17), so 0..16 minus 8. Radius
            // must be non-negative.
            int x = center.getX() + random.nextInt(radius * 2 + 1) - radius;
            int z = center.getZ() + random.nextInt(radius * 2 + 1) - radius;
            // Y is irrelevant here; only the column's chunk is checked.
            if (!Chunks.isReady(level, new BlockPos(x, 0, z))) {
                continue;
            }

            // Cave start Y is center Y plus nextInt(33) - 16, that is within 16 blocks either way.
            List<Rock> rocks = random.nextBoolean()
                    ? findCaveCeiling(level, random, new BlockPos(x, center.getY() + random.nextInt(CAVE_VERTICAL_RANGE * 2 + 1) - CAVE_VERTICAL_RANGE, z), size)
                    : findCliff(level, random, x, z, size);
            if (rocks.isEmpty()) {
                continue;
            }
            // Only the first rock is tested for grounding. The rest of the cluster is taken as
            // found.
            if (grounding.isGrounded(rocks.get(0).source())) {
                return rocks;
            }
            // Only found falls that fail the grounding check count against this budget.
            if (++groundChecks >= MAX_GROUND_CHECKS) {
                break;
            }
        }
        return List.of();
    }

    /**
     * From an open cave spot out of sight of the sky, climbs up to 12 blocks to the ceiling and
     * grows a cluster of loose ceiling rocks there. Every rock falls straight down from its own
     * position.
     */
    private static List<Rock> findCaveCeiling(ServerLevel level, RandomSource random, BlockPos start, int size) {
        // The start must be loaded air, or there is no cave space to climb from.
        if (!Chunks.isReady(level, start) || !level.getBlockState(start).isAir()) {
            return List.of();
        }
        BlockPos pos = start;
        // Climbs through at most 12 air blocks. pos ends on the highest air reached, so after 12
        // open blocks the ceiling may still be air and is then rejected as not loose.
        for (int i = 0; i < 12 && level.getBlockState(pos.above()).isAir(); i++, pos = pos.above()) {
        }
        BlockPos ceiling = pos.above();
        // The sky test uses the highest air block, so an overhang open to the sky is not treated
        // as a cave.
        if (level.canSeeSky(pos) || !isLooseCeilingRock(level, ceiling)) {
            return List.of();
        }

        List<Rock> rocks = new ArrayList<>();
        for (BlockPos rock : growCluster(random, ceiling, size,
                (p, direction) -> direction == Direction.UP
                        ? level.getBlockState(p).is(ModTags.Blocks.ROCKFALL) && isLooseCeilingRock(level, p.below())
                        : isLooseCeilingRock(level, p))) {
            // Source and fallFrom are equal, which marks a rock that falls straight down.
            rocks.add(new Rock(rock, rock));
        }
        return rocks;
    }

    /**
     * A rock that will really fall: tagged as rockfall material, with {@link #MIN_DROP} blocks of
     * air below it.
     */
    private static boolean isLooseCeilingRock(ServerLevel level, BlockPos pos) {
        if (!Chunks.isReady(level, pos) || !level.getBlockState(pos).is(ModTags.Blocks.ROCKFALL)) {
            return false;
        }
        for (int d = 1; d <= MIN_DROP; d++) {
            if (!level.getBlockState(pos.below(d)).isAir()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Walks down the top few blocks of a column, finds the first rock with a cliff face, and grows
     * a cluster of rocks all exposed to that same face. Each falls sideways into the air in front
     * of it.
     */
    private static List<Rock> findCliff(ServerLevel level, RandomSource random, int x, int z, int size) {
        // Only the top six blocks below the surface are checked, going down.
        int top = level.getHeight(Heightmap.Types.WORLD_SURFACE, x, z) - 1;
        // Six levels: top down to top - 5.
        for (int y = top; y > top - 6; y--) {
            BlockPos pos = new BlockPos(x, y, z);
            Direction face = cliffFace(level, pos);
            if (face == null) {
                continue;
            }

            List<Rock> rocks = new ArrayList<>();
            // The step direction is ignored. Only rocks facing the same open side join, so the
            // whole cluster falls the same way.
            for (BlockPos rock : growCluster(random, pos, size, (p, direction) -> cliffFace(level, p) == face)) {
                rocks.add(new Rock(rock, rock.relative(face)));
            }
            return rocks;
        }
        return List.of();
    }

    /**
     * The horizontal face this cliff rock falls toward, or null if none: the first side whose
     * neighbouring block and the {@link #MIN_CLIFF_DROP} blocks below it are all loaded air.
     */
    private static Direction cliffFace(ServerLevel level, BlockPos pos) {
        if (!Chunks.isReady(level, pos) || !level.getBlockState(pos).is(ModTags.Blocks.ROCKFALL)) {
            return null;
        }
        // The first free side in the plane's iteration order wins, even if several are open.
        for (Direction direction : Direction.Plane.HORIZONTAL) {
            BlockPos out = pos.relative(direction);
            boolean drop = true;
            // Readiness is checked before each block read. The loop stops at the first block that
            // fails.
            for (int d = 0; d <= MIN_CLIFF_DROP && drop; d++) {
                drop = Chunks.isReady(level, out.below(d)) && level.getBlockState(out.below(d)).isAir();
            }
            if (drop) {
                return direction;
            }
        }
        return null;
    }

    /**
     * Grows a cluster of up to {@code size} blocks from {@code start} by random adjacent steps,
     * keeping only steps the {@code canAdd} predicate allows. This gives organic chunks instead of
     * a straight line.
     */
    private static List<BlockPos> growCluster(RandomSource random, BlockPos start, int size, BiPredicate<BlockPos, Direction> canAdd) {
        List<BlockPos> members = new ArrayList<>();
        Set<BlockPos> inCluster = new HashSet<>();
        members.add(start);
        inCluster.add(start);
        // Capped at size * 30 tries, so 4 rocks get 120 tries. The result may be smaller than size
        // but always holds the start block.
        for (int tries = 0; tries < size * 30 && members.size() < size; tries++) {
            Direction direction = Direction.getRandom(random);
            BlockPos candidate = members.get(random.nextInt(members.size())).relative(direction);
            // Positions already in the cluster are skipped before canAdd runs, so no block is
            // listed twice.
            if (!inCluster.contains(candidate) && canAdd.test(candidate, direction)) {
                members.add(candidate);
                inCluster.add(candidate);
            }
        }
        return members;
    }

    private static int randomBetween(RandomSource random, int min, int max) {
        // Inclusive on both ends and needs max >= min: min 2, max 5 gives nextInt(4), so 2..5.
        return min + random.nextInt(max - min + 1);
    }
}
