package com.normebex.dynamicenvironment.water;

import com.normebex.dynamicenvironment.world.Chunks;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;

/**
 * Finds where open water meets land, for waves and tsunamis. A feed is the open block a wave
 * starts from: it stands on the first shore block beside the sea, one above a surface water
 * source and one over horizontally. Every search here is bounded and reads loaded chunks only.
 */
public final class Shoreline {
    /**
     * Connected surface sources a body of water needs to count as big. A pond of about 12 x 12
     * counts; the small ponds and pools the world is full of do not.
     */
    private static final int BIG_WATER_MIN_SOURCES = 128;
    /** How far from the starting water (each horizontal axis) the nearest feed is looked for. */
    private static final int FEED_SEARCH_RADIUS = 24;
    /** How many sea blocks are counted out from a feed when two sides both have water. */
    private static final int SEA_PROBE_DISTANCE = 8;

    private Shoreline() {}

    public static boolean isWaterSource(ServerLevel level, BlockPos pos) {
        // Checked first, so an unloaded chunk is never read (and so never loaded).
        if (!Chunks.isReady(level, pos)) return false;
        FluidState fluid = level.getFluidState(pos);
        return fluid.isSource() && fluid.is(FluidTags.WATER);
    }

    /**
     * A water source with no water right above it: the top layer of a sea or lake.
     */
    private static boolean isSurfaceWater(ServerLevel level, BlockPos pos) {
        return isWaterSource(level, pos) && !level.getFluidState(pos.above()).is(FluidTags.WATER);
    }

    /**
     * Whether the water at pos belongs to a large body. Flood fills the connected surface sources at
     * pos's height and stops as soon as BIG_WATER_MIN_SOURCES are found, so it never visits more
     * than that many.
     */
    public static boolean isBigWater(ServerLevel level, BlockPos pos) {
        if (!isSurfaceWater(level, pos)) return false;
        Set<BlockPos> seen = new HashSet<>();
        ArrayDeque<BlockPos> queue = new ArrayDeque<>();
        seen.add(pos);
        queue.add(pos);
        int count = 0;
        while (!queue.isEmpty()) {
            BlockPos water = queue.poll();
            if (++count >= BIG_WATER_MIN_SOURCES) return true;
            for (Direction dir : Direction.Plane.HORIZONTAL) {
                BlockPos next = water.relative(dir);
                if (seen.add(next) && isSurfaceWater(level, next)) queue.add(next);
            }
        }
        return false;
    }

    /**
     * Whether pos is a feed: open air on a solid, dry block that has surface water beside it.
     */
    private static boolean isFeed(ServerLevel level, BlockPos pos) {
        if (!Chunks.isReady(level, pos) || !level.getBlockState(pos).isAir()) return false;
        BlockPos ground = pos.below();
        BlockState below = level.getBlockState(ground);
        if (!below.getFluidState().isEmpty() || !below.isSolid()) return false;
        for (Direction dir : Direction.Plane.HORIZONTAL) {
            if (isSurfaceWater(level, ground.relative(dir))) return true;
        }
        return false;
    }

    /**
     * The feed nearest to the given water, or null. Walks the surface water connected to it, no
     * further than FEED_SEARCH_RADIUS on each axis, and looks at the block one up and one over
     * from every water block it passes. Feeds in occupied are skipped; the set is only read.
     */
    public static BlockPos findNearestFeed(ServerLevel level, BlockPos water, Set<BlockPos> occupied) {
        if (!isSurfaceWater(level, water)) return null;
        Set<BlockPos> seen = new HashSet<>();
        ArrayDeque<BlockPos> queue = new ArrayDeque<>();
        seen.add(water);
        queue.add(water);
        BlockPos best = null;
        double bestDistance = Double.MAX_VALUE;
        while (!queue.isEmpty()) {
            BlockPos current = queue.poll();
            for (Direction dir : Direction.Plane.HORIZONTAL) {
                BlockPos next = current.relative(dir);
                BlockPos feed = next.above();
                // The same feed can be met from several water blocks; the distance check keeps
                // the first.
                if (!occupied.contains(feed) && feed.distSqr(water) < bestDistance && isFeed(level, feed)) {
                    best = feed;
                    bestDistance = feed.distSqr(water);
                }
                if (Math.abs(next.getX() - water.getX()) > FEED_SEARCH_RADIUS
                        || Math.abs(next.getZ() - water.getZ()) > FEED_SEARCH_RADIUS) continue;
                if (seen.add(next) && isSurfaceWater(level, next)) queue.add(next);
            }
        }
        return best;
    }

    /**
     * The feeds that continue the shore from the given one, that feed first, at most max of them
     * and none from occupied. Walks from feed to neighbouring feed at the same height, diagonals
     * included, so a shore running at an angle still makes one line; nearer feeds come first.
     */
    public static List<BlockPos> collectShoreline(ServerLevel level, BlockPos feed, Set<BlockPos> occupied, int max) {
        List<BlockPos> shore = new ArrayList<>();
        if (max <= 0 || occupied.contains(feed)) return shore;
        Set<BlockPos> seen = new HashSet<>();
        ArrayDeque<BlockPos> queue = new ArrayDeque<>();
        seen.add(feed);
        queue.add(feed);
        while (!queue.isEmpty() && shore.size() < max) {
            BlockPos current = queue.poll();
            shore.add(current);
            for (int dx = -1; dx <= 1; dx++) {
                for (int dz = -1; dz <= 1; dz++) {
                    if (dx == 0 && dz == 0) continue;
                    BlockPos next = current.offset(dx, 0, dz);
                    if (seen.add(next) && !occupied.contains(next) && isFeed(level, next)) queue.add(next);
                }
            }
        }
        return shore;
    }

    /**
     * The horizontal direction in which the sea lies from a feed, or null when there is no surface
     * water beside the block it stands on. When water lies on more than one side, the side with the
     * most water straight out (up to SEA_PROBE_DISTANCE blocks) wins; on a tie, the first side in
     * Direction's order.
     */
    public static Direction seaDirection(ServerLevel level, BlockPos feed) {
        BlockPos ground = feed.below();
        Direction best = null;
        int bestRun = 0;
        for (Direction dir : Direction.Plane.HORIZONTAL) {
            int run = 0;
            while (run < SEA_PROBE_DISTANCE && isSurfaceWater(level, ground.relative(dir, run + 1))) run++;
            if (run > bestRun) {
                best = dir;
                bestRun = run;
            }
        }
        return best;
    }
}
