package com.normebex.dynamicenvironment.trees;

import com.normebex.dynamicenvironment.Config;
import com.normebex.dynamicenvironment.DynamicEnvironment;
import com.normebex.dynamicenvironment.ModTags;
import com.normebex.dynamicenvironment.world.Chunks;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.BushBlock;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.VineBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

/**
 * Occasionally fells natural trees near players, with a warning first so players can get out of
 * the way. An optional Dynamic Trees integration can be installed through {@link TreeHook}.
 */
@EventBusSubscriber(modid = "dynamicenvironment")
public class TreeFalls {

    /** How many trunk candidates one search checks at most. */
    private static final int MAX_CANDIDATES = 60;
    private static final int MIN_TRUNK = 4;
    private static final int MAX_TRUNK = 32;

    /** Horizontal margin around the fall line that is checked for player builds. */
    private static final int BUILD_CHECK_RADIUS = 5;

    private static final int CANOPY_RADIUS = 4;

    /** Damage a falling vanilla tree deals to anything in its path. */
    private static final float VANILLA_DAMAGE = 6.0F;

    /** Trees counting down or waiting to be laid down, by world. */
    private static final Map<ServerLevel, List<Pending>> PENDING = new WeakHashMap<>();

    /**
     * This holds each player's next check game time, keyed by UUID across all levels and compared
     * with the game time of the level being ticked.
     */
    private static final Map<UUID, Long> NEXT_CHECK = new HashMap<>();

    /** Optional Dynamic Trees integration; null without it. */
    private static TreeHook dynamicTrees;

    /**
     * Lets an optional Dynamic Trees integration teach us how to find, cut and approve their trees
     * without this class referencing the mod.
     */
    public interface TreeHook {
        boolean isBranch(BlockState state);
        boolean isRooty(BlockState state);
        boolean isTreePart(BlockState state);

        /** Cut the tree at {@code pos} toward {@code fall}, or null if it can't. */
        Felled fell(ServerLevel level, BlockPos pos, Direction fall);

        /** Strip the single branch at {@code pos}. Returns whether anything came loose. */
        boolean stripBranch(ServerLevel level, BlockPos pos, BlockState state);
    }

    /** A felled dynamic tree: the stump's log, and the falling tree entity if there is one. */
    public record Felled(Block log, Entity fallingTree) {
    }

    /**
     * Passing null removes the integration, since every use checks for null.
     */
    public static void setDynamicTreesHook(TreeHook hook) {
        dynamicTrees = hook;
    }

    /**
     * Strip a single Dynamic Trees branch through the hook. No-op (false) without Dynamic Trees or
     * if the state isn't a branch.
     */
    public static boolean stripDynamicBranch(ServerLevel level, BlockPos pos, BlockState state) {
        // The short-circuit means stripBranch is only called for branch states.
        return dynamicTrees != null && dynamicTrees.isBranch(state) && dynamicTrees.stripBranch(level, pos, state);
    }

    /**
     * Whether the trunk containing {@code log} has natural (non-persistent) leaves around its top.
     */
    public static boolean isNaturalTreeLog(ServerLevel level, BlockPos log) {
        BlockPos trunkTop = log;
        for (int i = 0; i < MAX_TRUNK; i++) {
            BlockPos up = trunkTop.above();
            // The walk stops at an unloaded block, so the top found may sit below the real top.
            if (Chunks.isReady(level, up) && level.getBlockState(up).is(BlockTags.LOGS)) {
                trunkTop = up;
            } else {
                break;
            }
        }
        return hasNaturalLeaves(level, trunkTop);
    }

    /**
     * A tree we can fell: where its trunk sits (the lowest log, directly on ground), how tall it
     * is, the way it falls, and whether it's a Dynamic Trees tree.
     */
    public record Tree(BlockPos base, int trunkHeight, Direction direction, boolean dynamic) {
    }

    /** A tree counting down its warning before the felling. */
    private static final class Pending {
        final Tree tree;
        /**
         * This first counts down the warning, then after felling counts the wait before the log is
         * laid.
         */
        int ticks;
        /** The felled stump log, filled at felling. */
        Block logBlock;
        /** The falling tree entity, if one was summoned; placing waits until it's gone. */
        Entity fallingTree;
        boolean felled;

        Pending(Tree tree, int warning) {
            this.tree = tree;
            this.ticks = warning;
        }
    }

    @SubscribeEvent
    public static void onLevelTick(LevelTickEvent.Post event) {
        if (!(event.getLevel() instanceof ServerLevel level)) return;

        // Because the map is weak, a level's list can drop out once the level itself is no longer
        // referenced.
        List<Pending> pending = PENDING.computeIfAbsent(level, l -> new ArrayList<>());
        for (var iterator = pending.iterator(); iterator.hasNext(); ) {
            Pending entry = iterator.next();
            if (!entry.felled) {
                // This is a post-decrement. With a warning of W ticks, warn sees ticksLeft from
                // W-1 down to 0, and the felling happens on the tick after the call with 0. A
                // warning of 0 fells on the first tick.
                if (entry.ticks-- > 0) {
                    warn(level, entry.tree, entry.ticks);
                    continue;
                }
                entry.felled = true;
                fell(level, entry);
                // Wait for the falling tree (dynamic) or a few ticks (vanilla) before laying the log.
                entry.ticks = entry.tree.dynamic() ? Config.treeFallMaxLogWaitTicks : 5;
                // Without a log there's nothing more to wait for.
                if (entry.logBlock == null) iterator.remove();
                continue;
            }
            // Lay the log once the falling tree entity is gone or the wait runs out.
            boolean fallingAlive = entry.fallingTree != null && !entry.fallingTree.isRemoved();
            // Wait while ticks remain, unless a falling entity existed and is now removed, in
            // which case the log is laid at once. Vanilla trees have no entity, so they wait the
            // full 5 ticks. A dynamic tree whose entity outlives the wait gets its log anyway.
            if (entry.ticks-- > 0 && (fallingAlive || entry.fallingTree == null)) continue;
            placeFallenLog(level, entry.tree, entry.logBlock);
            iterator.remove();
        }

        if (!Config.treeFallsEnabled) return;
        long now = level.getGameTime();
        for (ServerPlayer player : level.players()) {
            if (player.isSpectator()) continue;
            // A player seen for the first time is scheduled one interval ahead rather than checked
            // at once. With an interval of 200 and a first sighting at game time 1000, the first
            // check is at 1200.
            long next = NEXT_CHECK.computeIfAbsent(player.getUUID(),
                    u -> now + Config.treeFallCheckTicks);
            if (now < next) continue;
            NEXT_CHECK.put(player.getUUID(), now + Config.treeFallCheckTicks);

            double chance = level.isThundering() ? Config.treeFallStormChance : Config.treeFallCalmChance;
            if (level.getRandom().nextDouble() < chance) {
                triggerNear(level, player.blockPosition(), Config.treeFallRadius);
            }
        }
    }

    /** Last search's tally (see {@link Search#summary}); for debugging why no tree fell. */
    public static String lastSearchSummary = "";

    /**
     * Find one valid tree near {@code center} and start felling it. Skips
     * {@link Config#treeFallsEnabled} and the per-player cooldown; still only fells trees that pass
     * {@link #checkTree}. Returns the tree, or null if none qualified.
     */
    public static Tree triggerNear(ServerLevel level, BlockPos center, int radius) {
        Search search = new Search();
        List<BlockPos> trunks = findTrunks(level, center, radius);
        search.trunks = trunks.size();
        // Shuffle the candidates so we rotate the trees we consider each time instead of always
        // restarting at the same spot.
        Collections.shuffle(trunks, new Random(level.getRandom().nextLong()));
        int checked = 0;
        for (var base : trunks) {
            // At most 60 candidates are checked, and the rest of the shuffled list is ignored.
            if (checked++ >= MAX_CANDIDATES) break;
            Tree tree = checkTree(level, base, search);
            if (tree == null) continue;
            start(level, tree, Config.treeFallWarningTicks);
            if (Config.debugLogging) {
                DynamicEnvironment.LOGGER.info("[TreeFalls debug] {} tree at {} (trunk {}) falling {}",
                        tree.dynamic() ? "Dynamic Trees" : "vanilla", tree.base(), tree.trunkHeight(), tree.direction());
            }
            lastSearchSummary = "";
            return tree;
        }
        lastSearchSummary = search.summary();
        if (Config.debugLogging) {
            DynamicEnvironment.LOGGER.info("[TreeFalls debug] no tree near {}: {}", center, lastSearchSummary);
        }
        return null;
    }

    /** Tally of why trees near the player were rejected; reported when none fell. */
    private static final class Search {
        /**
         * Each rejected tree bumps exactly one counter. Only up to 60 are checked, so the counters
         * may sum to less than trunks.
         */
        int trunks, tooSmall, giant, noLeaves, nearPlayer, noRoom, nearBuilds;
        String build;

        String summary() {
            if (trunks == 0) return "no tree trunks found";
            StringBuilder s = new StringBuilder(trunks + " trunks found");
            if (tooSmall > 0) s.append(", ").append(tooSmall).append(" too short/tall");
            if (giant > 0) s.append(", ").append(giant).append(" giant 2x2");
            if (noLeaves > 0) s.append(", ").append(noLeaves).append(" without natural leaves");
            if (nearPlayer > 0) s.append(", ").append(nearPlayer).append(" too close to a player");
            if (noRoom > 0) s.append(", ").append(noRoom).append(" with no room to fall");
            if (nearBuilds > 0) s.append(", ").append(nearBuilds).append(" near builds (e.g. ").append(build).append(")");
            return s.toString();
        }
    }

    private static List<BlockPos> findTrunks(ServerLevel level, BlockPos center, int radius) {
        List<BlockPos> bases = new ArrayList<>();
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) {
                if (dx * dx + dz * dz > radius * radius) continue;
                int x = center.getX() + dx, z = center.getZ() + dz;
                if (!Chunks.isReady(level, pos.set(x, 0, z))) continue;
                // WORLD_SURFACE gives the y above the highest non-air block, so subtracting 1
                // lands on that block.
                int y = level.getHeight(Heightmap.Types.WORLD_SURFACE, x, z) - 1;
                // With a top at y 80 the scan goes no lower than 32, clamped to the minimum build
                // height.
                int bottom = Math.max(level.getMinBuildHeight(), y - MAX_TRUNK - 16);

                // Sink through leaves and other canopy blocks to reach the trunk top.
                BlockState state = level.getBlockState(pos.set(x, y, z));
                while (y > bottom && isCanopy(state)) {
                    y--;
                    state = level.getBlockState(pos.set(x, y, z));
                }

                // Top of the trunk - vanilla logs, or (with Dynamic Trees) a branch block.
                boolean dynamic = dynamicTrees != null && dynamicTrees.isBranch(state);
                if (dynamic || state.is(BlockTags.LOGS)) {
                    // This walks down to the lowest trunk block. A column is kept only if dirt
                    // (vanilla) or a rooty block (dynamic) sits directly below it.
                    while (y > bottom && isTrunk(level.getBlockState(pos.set(x, y - 1, z)), dynamic)) {
                        y--;
                    }
                    BlockState below = level.getBlockState(pos.set(x, y - 1, z));
                    if (dynamic ? dynamicTrees.isRooty(below) : below.is(BlockTags.DIRT)) {
                        bases.add(new BlockPos(x, y, z));
                    }
                }
            }
        }
        return bases;
    }

    /** Blocks we sink through on the way down to the trunk: air, leaves and other airy canopy. */
    private static boolean isCanopy(BlockState state) {
        // air, leaves, replaceable plants, vines and bushes
        return state.isAir() || state.is(BlockTags.LEAVES) || state.getBlock() instanceof LeavesBlock
                || state.canBeReplaced() || state.getBlock() instanceof VineBlock
                || state.getBlock() instanceof BushBlock;
    }

    /**
     * Check one trunk base: right trunk height, no giant 2x2 trunk and natural leaves (vanilla
     * only), far from players, and a direction to fall with room and no build nearby. Null if any
     * check fails.
     */
    private static Tree checkTree(ServerLevel level, BlockPos base, Search s) {
        boolean dynamic = dynamicTrees != null && dynamicTrees.isBranch(level.getBlockState(base));

        // Walk straight up the trunk to measure its height.
        int height = 1;
        while (height <= MAX_TRUNK && isTrunk(level.getBlockState(base.above(height)), dynamic)) height++;
        // Height counts the base as 1 and the loop stops at MAX_TRUNK + 1, so a trunk reads as too
        // tall once it has 33 logs.
        if (height < MIN_TRUNK || height > MAX_TRUNK) {
            s.tooSmall++;
            return null;
        }

        // Vanilla-only: never fell a giant 2x2-trunked tree.
        if (!dynamic) {
            // Only the four horizontal neighbours are checked. A log beside the base with another
            // log above it counts as a 2x2 trunk.
            for (Direction d : Direction.Plane.HORIZONTAL) {
                if (level.getBlockState(base.relative(d)).is(BlockTags.LOGS)
                        && level.getBlockState(base.relative(d).above()).is(BlockTags.LOGS)) {
                    s.giant++;
                    return null;
                }
            }
            // A vanilla trunk must carry natural leaves around its top.
            if (!hasNaturalLeaves(level, base.above(height - 1))) {
                s.noLeaves++;
                return null;
            }
        }

        if (!farFromPlayers(level, base)) {
            s.nearPlayer++;
            return null;
        }

        // Try the directions in random order: the first with room to fall and no build nearby wins.
        List<Direction> directions = new ArrayList<>(Direction.Plane.HORIZONTAL.stream().toList());
        // This uses the same seeding as the candidate shuffle.
        Collections.shuffle(directions, new Random(level.getRandom().nextLong()));
        boolean anyRoom = false;
        for (Direction direction : directions) {
            // The length is height - 1. With MIN_TRUNK at 4, this always checks three columns.
            if (!fallPathClear(level, base, direction, height - 1)) continue;
            anyRoom = true;
            // The build box uses the full height, one more than the length of the fall check.
            var build = findBuild(level, base, direction, height);
            if (build == null) return new Tree(base, height, direction, dynamic);
            // Only the last build name is kept, so the summary shows a single example.
            s.build = build.getBlock().getName().getString();
        }
        // A tree with room in some direction but builds in all of them counts as near builds. It
        // counts as no room only when no direction had room.
        if (anyRoom) {
            s.nearBuilds++;
        } else {
            s.noRoom++;
        }
        return null;
    }

    /** Queue a tree for felling after {@code warningTicks} of warning. */
    public static void start(ServerLevel level, Tree tree, int warningTicks) {
        PENDING.computeIfAbsent(level, l -> new ArrayList<>()).add(new Pending(tree, warningTicks));
    }

    /**
     * A leaf block that grew naturally: non-persistent if it has the persistent property,
     * otherwise anything tagged as leaves.
     */
    private static boolean isNaturalLeaves(BlockState state) {
        // Any block with the persistent property is judged by that property, whether or not it is
        // tagged as leaves.
        if (state.hasProperty(LeavesBlock.PERSISTENT)) return !state.getValue(LeavesBlock.PERSISTENT);
        return state.is(BlockTags.LEAVES);
    }

    /** A trunk piece: vanilla logs, or Dynamic Trees branches. */
    private static boolean isTrunk(BlockState state, boolean dynamic) {
        return dynamic ? dynamicTrees.isBranch(state) : state.is(BlockTags.LOGS);
    }

    /** Whether a natural leaf block sits in the box around {@code trunkTop}. */
    private static boolean hasNaturalLeaves(ServerLevel level, BlockPos trunkTop) {
        // The box is 5x4x5, one below to two above the top, which is 100 blocks.
        var window = BlockPos.betweenClosed(trunkTop.offset(-2, -1, -2), trunkTop.offset(2, 2, 2));
        for (var pos : window) {
            BlockState state = level.getBlockState(pos);
            if (isNaturalLeaves(state)) return true;
        }
        return false;
    }

    /**
     * The first (up to three) columns of the fall line must be loaded and have ground to land on.
     */
    private static boolean fallPathClear(ServerLevel level, BlockPos base, Direction direction, int length) {
        // A length of 0 or less checks nothing and returns true.
        for (int i = 1; i <= Math.min(3, length); i++) {
            BlockPos pos = base.relative(direction, i);
            if (!Chunks.isReady(level, pos) || groundBelow(level, pos) == null) return false;
        }
        return true;
    }

    /**
     * The first block in the box around the fall line that doesn't look natural (VOID_AIR if part
     * of the box isn't loaded), or null if the tree can safely fall there.
     */
    private static BlockState findBuild(ServerLevel level, BlockPos base, Direction direction, int height) {
        // The box spans base to end plus 5 on each horizontal side, from 2 below the base to 3
        // above the trunk top. For example, base (0,64,0) falling east with height 6 gives x
        // -5..11, y 62..73, z -5..5, which is 17*12*11 = 2244 blocks.
        BlockPos end = base.relative(direction, height);
        BlockPos min = new BlockPos(
                Math.min(base.getX(), end.getX()) - BUILD_CHECK_RADIUS, base.getY() - 2,
                Math.min(base.getZ(), end.getZ()) - BUILD_CHECK_RADIUS);
        BlockPos max = new BlockPos(
                Math.max(base.getX(), end.getX()) + BUILD_CHECK_RADIUS, base.getY() + height + 3,
                Math.max(base.getZ(), end.getZ()) + BUILD_CHECK_RADIUS);
        for (var pos : BlockPos.betweenClosed(min, max)) {
            // An unloaded block counts as a build, so this direction is rejected.
            if (!Chunks.isReady(level, pos)) return Blocks.VOID_AIR.defaultBlockState();
            BlockState state = level.getBlockState(pos);
            if (!looksNatural(state)) return state;
        }
        return null;
    }

    /**
     * Whether a block may sit near a falling tree without counting as someone's build.
     */
    public static boolean looksNatural(BlockState state) {
        // Order matters here. CropBlock extends BushBlock, so the crop test must run before the
        // bush test or crops would pass as natural.
        if (state.isAir() || !state.getFluidState().isEmpty()) return true;
        // Crops mean a farm.
        if (state.getBlock() instanceof CropBlock) return false;
        // Natural terrain, logs and leaves.
        if (state.is(ModTags.Blocks.NATURAL_GROUND) || state.is(BlockTags.LOGS) || state.is(BlockTags.LEAVES))
            return true;
        // Bushes, vines and replaceable blocks (grass, snow layer).
        if (state.getBlock() instanceof BushBlock
                || state.getBlock() instanceof VineBlock
                || state.canBeReplaced())
            return true;
        // Blocks tagged as natural for tree falls.
        if (state.is(ModTags.Blocks.TREE_FALL_NATURAL)) return true;
        // Part of a Dynamic Trees tree.
        if (dynamicTrees != null && dynamicTrees.isTreePart(state)) return true;
        // Anything else counts as a build.
        return false;
    }

    private static boolean farFromPlayers(ServerLevel level, BlockPos base) {
        double min = Config.treeFallMinPlayerDistance;
        for (ServerPlayer player : level.players()) {
            // This compares squared distances, so a minimum of 16 means 256. Every player in the
            // level counts, spectators included.
            if (player.blockPosition().distSqr(base) < min * min) return false;
        }
        return true;
    }

    private static void warn(ServerLevel level, Tree tree, int ticksLeft) {
        RandomSource random = level.getRandom();
        BlockPos top = tree.base().above(tree.trunkHeight() - 1);

        if (ticksLeft % 3 == 0) {
            // Shake the crown.
            for (var pos : BlockPos.betweenClosed(top.offset(-2, 0, -2), top.offset(2, 2, 2))) {
                BlockState state = level.getBlockState(pos);
                if (state.is(BlockTags.LEAVES) && random.nextFloat() < 0.15F) {
                    level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, state),
                            pos.getX() + 0.5, pos.getY() - 0.1, pos.getZ() + 0.5, 2, 0.4, 0.1, 0.4, 0);
                }
            }
        }
        // This also fires on the last warning tick, when ticksLeft is 0.
        if (ticksLeft % 15 == 0) {
            // Creaking trunk.
            level.playSound(null, tree.base().above(), SoundEvents.WOOD_HIT, SoundSource.BLOCKS,
                    1.5F, 0.4F + random.nextFloat() * 0.2F);
        }
        // The crack plays once, 11 ticks before the felling, and only if the warning is at least
        // 11 ticks.
        if (ticksLeft == 10) {
            // Crack: about to go.
            level.playSound(null, tree.base().above(), SoundEvents.WOOD_BREAK, SoundSource.BLOCKS, 2.0F, 0.5F);
        }
    }

    private static void fell(ServerLevel level, Pending pending) {
        Tree tree = pending.tree;
        // The cut is one above the base, so the stump stays.
        BlockPos cut = tree.base().above();

        if (tree.dynamic()) {
            // Dynamic Trees: let the hook cut the tree above the stump, if the branch is still there.
            if (dynamicTrees == null || !dynamicTrees.isBranch(level.getBlockState(cut))) return;
            Felled felled = dynamicTrees.fell(level, cut, tree.direction());
            if (felled == null) return;
            pending.logBlock = felled.log();
            pending.fallingTree = felled.fallingTree();
            return;
        }

        pending.logBlock = fellVanilla(level, tree);
    }

    /**
     * Fell a vanilla tree: removes the trunk above the stump, breaks the connected natural leaves
     * around its top, hurts living entities along the fall line and plays the crash sounds.
     *
     * @return the stump's log block, or null if the stump is no longer a log.
     */
    public static Block fellVanilla(ServerLevel level, Tree tree) {
        BlockState stumpState = level.getBlockState(tree.base());
        // If the stump is gone, nothing is removed and no log is laid.
        if (!stumpState.is(BlockTags.LOGS)) return null;
        BlockPos top = tree.base().above(tree.trunkHeight() - 1);

        // Remove the trunk above the stump.
        for (int y = 1; y < tree.trunkHeight(); y++) {
            BlockPos pos = tree.base().above(y);
            // This stops at the first non-log, so any logs above a gap stay in place.
            if (!level.getBlockState(pos).is(BlockTags.LOGS)) break;
            level.levelEvent(2001, pos, Block.getId(level.getBlockState(pos)));
            // UPDATE_ALL notifies neighbours and sends the change to clients.
            level.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
        }

        // Break the natural leaves connected to the trunk top, within 8 blocks (Manhattan).
        Set<BlockPos> seen = new HashSet<>();
        ArrayDeque<BlockPos> todo = new ArrayDeque<>();
        // The flood is seeded from the 3x4x3 box around the top, 36 positions in all.
        for (var pos : BlockPos.betweenClosed(top.offset(-1, -1, -1), top.offset(1, 2, 1))) {
            todo.add(pos.immutable());
        }
        while (!todo.isEmpty()) {
            BlockPos pos = todo.poll();
            // Adding to seen before the distance test means each position is looked at only once.
            // The flood spreads only through natural leaves within Manhattan distance 8 of the
            // top.
            if (!seen.add(pos) || pos.distManhattan(top) > 8) continue;
            BlockState state = level.getBlockState(pos);
            if (!isNaturalLeaves(state)) continue;
            level.destroyBlock(pos, true);
            for (Direction d : Direction.values()) todo.add(pos.relative(d));
        }

        // Hurt anything standing in the fall path.
        BlockPos end = tree.base().relative(tree.direction(), tree.trunkHeight());
        // The box runs from the base block to the block two above the end column, so it covers
        // only a three-high strip along the ground. For example, base (0,64,0) falling east with
        // trunk 6 gives end (6,64,0) and a box of x 0..7, y 64..67, z 0..1.
        AABB path = new AABB(tree.base()).minmax(
                new AABB(end.above(2)));
        for (var living : level.getEntitiesOfClass(LivingEntity.class, path)) {
            // Each living entity in the box is hurt once, players included.
            living.hurt(level.damageSources().generic(), VANILLA_DAMAGE);
        }

        level.playSound(null, tree.base().above(), SoundEvents.WOOD_BREAK, SoundSource.BLOCKS, 2.0F, 0.4F);
        level.playSound(null, end, SoundEvents.GENERIC_EXPLODE.value(), SoundSource.BLOCKS, 0.3F, 0.6F);
        // The stump's own log, so the fallen log is the same wood.
        return stumpState.getBlock();
    }

    /**
     * Lay the fallen log along the fall line, each segment sitting on the ground found under its
     * column; stops at the first column without ground.
     */
    public static void placeFallenLog(ServerLevel level, Tree tree, Block logBlock) {
        BlockState log = logBlock.defaultBlockState();
        // The log is turned to lie along the fall axis. Blocks without an axis are placed in their
        // default state.
        if (log.hasProperty(RotatedPillarBlock.AXIS)) {
            log = log.setValue(RotatedPillarBlock.AXIS,
                    tree.direction().getAxis());
        }

        // One segment per trunk block above the stump, at least two.
        int length = Math.max(2, tree.trunkHeight() - 1);
        for (int i = 1; i <= length; i++) {
            BlockPos column = tree.base().relative(tree.direction(), i);
            // Each column is grounded on its own, so the log follows terrain from one block up to
            // three down. A column without ground ends the log, and earlier segments stay.
            Integer ground = groundBelow(level, column);
            if (ground == null) break;
            BlockPos pos = new BlockPos(column.getX(), ground + 1, column.getZ());
            BlockState there = level.getBlockState(pos);
            // Anything other than air at the spot is broken, with drops, first.
            if (!there.isAir()) level.destroyBlock(pos, true);
            level.setBlock(pos, log, Block.UPDATE_ALL);
        }
    }

    /**
     * The y of the first solid block under {@code column}, scanning from one above it down to three
     * below. Null if a solid block sits at or above the column's level, nothing solid is in range,
     * or part of the column isn't loaded. Air, replaceable blocks, breakable blocks, bushes and
     * natural leaves are passed through.
     */
    private static Integer groundBelow(ServerLevel level, BlockPos column) {
        // The scan covers five blocks, from one above the column down to three below. For a column
        // at y 64, solid ground at 63 lays the log at 64, while a solid block at 64 or 65 blocks
        // the column.
        for (int y = column.getY() + 1; y >= column.getY() - 3; y--) {
            BlockPos pos = new BlockPos(column.getX(), y, column.getZ());
            if (!Chunks.isReady(level, pos)) return null;
            BlockState state = level.getBlockState(pos);
            boolean passable = state.isAir() || state.canBeReplaced()
                    || state.is(ModTags.Blocks.TREE_FALL_BREAKABLE)
                    || state.getBlock() instanceof BushBlock
                    || isNaturalLeaves(state);
            if (!passable) return y >= column.getY() ? null : y;
        }
        return null;
    }
}
