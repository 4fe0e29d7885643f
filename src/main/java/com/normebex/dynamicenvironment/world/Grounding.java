package com.normebex.dynamicenvironment.world;

import java.lang.ref.WeakReference;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.IntBinaryOperator;

import net.minecraft.Util;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Vec3i;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;

// "Is this block connected to the ground?" — a search through connected solid
// blocks, lowest first. Reaching a block at or below the generated terrain
// height, or a block already known to be grounded, means the whole group
// found so far is grounded; exhausting the search without one means it is
// floating.
//
// Terrain height comes from the world generator, so no unloaded chunk is
// ever touched.
public final class Grounding {
    // A block counts as ground up to this many blocks above the floor.
    private static final int GROUND_TOLERANCE = 2;
    // Search cap, so a huge structure cannot stall the tick.
    private static final int MAX_VISITED = 8192;
    // How far below the feet to look for a block to stand on.
    private static final int MAX_STANDING_DROP = 64;
    // Grounded and floating verdicts are shared per level for one minute.
    private static final int SHARED_TICKS = 1200;
    // A chunk's floor sits this many blocks under its lowest corner.
    private static final int FLOOR_MARGIN = 4;
    // Corner height lookups are costly. These bounds spread them: 20ms of
    // server-thread time per tick per level, the rest handed to background
    // threads with a bounded backlog.
    private static final long LOOKUP_NANOS_PER_TICK = 20_000_000L;
    private static final int MAX_BACKGROUND_LOOKUPS = 512;
    private static final int MAX_CACHED = 200_000;

    private static final Map<ServerLevel, Grounding> SHARED = new WeakHashMap<>();
    // Height caches are shared per level across Grounding instances.
    private static final Map<ServerLevel, Map<Long, Integer>> GROUND_FLOORS = new WeakHashMap<>();
    private static final Map<ServerLevel, Map<Long, Integer>> CORNER_HEIGHTS = new WeakHashMap<>();
    private static final Map<ServerLevel, Set<Long>> IN_BACKGROUND = new WeakHashMap<>();
    private static final Map<ServerLevel, long[]> TICK_BUDGET = new WeakHashMap<>();

    // The level's shared Grounding, recreated about once a minute, so many
    // callers reuse the same verdicts instead of each walking the same blocks.
    public static Grounding forLevel(ServerLevel level) {
        long now = level.getGameTime();
        Grounding shared = SHARED.get(level);
        // now < createdAt means game time went backwards, so the stale verdicts are dropped too.
        if (shared == null || now - shared.createdAt > SHARED_TICKS || now < shared.createdAt) {
            shared = new Grounding(level);
            shared.createdAt = now;
            SHARED.put(level, shared);
        }
        return shared;
    }

    // Held weakly: SHARED keeps this instance for its level, and a strong reference here would
    // keep that level, and so the entry, alive for good.
    private final WeakReference<ServerLevel> level;
    private final IntBinaryOperator groundHeight;
    private final boolean perChunk;
    private final boolean real;
    private final Map<Long, Integer> heights;
    private final Map<Long, Integer> corners;
    private final Set<Long> grounded = new HashSet<>();
    private final Set<Long> floating = new HashSet<>();
    private long createdAt;
    // Set when a ground height was not available yet; a search that hit one
    // does not record its blocks as floating.
    private boolean unsure;

    // Work metrics: cumulative counts and lookup time.
    private long blocksVisited;
    private long heightLookups;
    private long heightLookupNanos;

    // Real scanning uses the generator's ocean-floor heights, one floor per
    // chunk taken from its four corners, cached per level. The other
    // constructors take a custom height function instead.
    public Grounding(ServerLevel level) {
        this.level = new WeakReference<>(level);
        groundHeight = (x, z) -> generatedGroundHeight(this.level.get(), x, z);
        perChunk = true;
        real = true;
        // The floor cache is only touched on the server thread. The corner cache is concurrent
        // because background lookups write into it.
        heights = cache(GROUND_FLOORS, level, false);
        corners = cache(CORNER_HEIGHTS, level, true);
    }

    public Grounding(ServerLevel level, IntBinaryOperator groundHeight, boolean perChunk) {
        this.level = new WeakReference<>(level);
        this.groundHeight = groundHeight;
        this.perChunk = perChunk;
        this.real = false;
        heights = new HashMap<>();
        corners = new HashMap<>();
    }

    public Grounding(ServerLevel level, IntBinaryOperator groundHeight) {
        this(level, groundHeight, false);
    }

    private static Map<Long, Integer> cache(Map<ServerLevel, Map<Long, Integer>> all,
                                            ServerLevel level, boolean concurrent) {
        Map<Long, Integer> cached = all.computeIfAbsent(level,
                l -> concurrent ? new ConcurrentHashMap<>() : new HashMap<>());
        // The size check runs only when an instance is built, which forLevel does at most about
        // once a minute per level.
        if (cached.size() > MAX_CACHED) {
            cached.clear();
        }
        return cached;
    }

    public long blocksVisited() {
        return blocksVisited;
    }

    public long heightLookups() {
        return heightLookups;
    }

    public long heightLookupMillis() {
        return heightLookupNanos / 1_000_000;
    }

    // Y of the top block of the generated terrain, ocean floor included.
    public static int generatedGroundHeight(ServerLevel level, int x, int z) {
        return level.getChunkSource().getGenerator().getBaseHeight(x, z,
                Heightmap.Types.OCEAN_FLOOR_WG, level,
                level.getChunkSource().randomState()) - 1;
    }

    private int groundHeight(int x, int z) {
        if (!perChunk) {
            // Without perChunk, each x/z column gets its own uncached-then-cached lookup, with no
            // budget.
            return heights.computeIfAbsent(BlockPos.asLong(x, 0, z), k -> lookUp(x, z));
        }
        long chunkKey = ChunkPos.asLong(x >> 4, z >> 4);
        Integer floor = heights.get(chunkKey);
        if (floor != null) {
            return floor;
        }
        // Chunk origin by masking. For example, x = -17 lies in chunk -2 with x0 = -32. Corners at
        // x0 and x0 + 16 are shared with neighbouring chunks.
        int x0 = x & ~15;
        int z0 = z & ~15;
        Integer a = corner(x0, z0);
        Integer b = corner(x0 + 16, z0);
        Integer c = corner(x0, z0 + 16);
        Integer d = corner(x0 + 16, z0 + 16);
        if (a != null && b != null && c != null && d != null) {
            // For example, corners 62, 64, 70 and 63 give floor 58. With the tolerance, blocks up
            // to y 60 count as ground.
            floor = Math.min(Math.min(a, b), Math.min(c, d)) - FLOOR_MARGIN;
            heights.put(chunkKey, floor);
            return floor;
        }
        // The floor is not cached, so a later call retries once the corners arrive.
        unsure = true;
        return Integer.MIN_VALUE;
    }

    // One chunk corner, within this tick's lookup budget. Null means the
    // budget is spent: the lookup is queued in the background (if the
    // backlog allows) and its result lands in the shared cache.
    private Integer corner(int x, int z) {
        long key = BlockPos.asLong(x, 0, z);
        Integer height = corners.get(key);
        if (height == null && real) {
            // budget[0] is the tick the spend belongs to and budget[1] the nanoseconds spent in
            // it. A new tick resets the spend.
            long[] budget = TICK_BUDGET.computeIfAbsent(level.get(), l -> new long[2]);
            long now = level.get().getGameTime();
            if (budget[0] != now) {
                budget[0] = now;
                budget[1] = 0;
            }
            // The lookup that crosses the budget still completes, so one tick can overshoot by one
            // lookup.
            if (budget[1] < LOOKUP_NANOS_PER_TICK) {
                long start = System.nanoTime();
                int found = lookUp(x, z);
                budget[1] += System.nanoTime() - start;
                return remember(key, found);
            }
            Set<Long> pending = IN_BACKGROUND.computeIfAbsent(level.get(), l -> ConcurrentHashMap.newKeySet());
            // add() drops duplicate keys. With a full backlog nothing is queued, and a later call
            // tries again.
            if (pending.size() < MAX_BACKGROUND_LOOKUPS && pending.add(key)) {
                ServerLevel where = level.get();
                Map<Long, Integer> target = corners;
                Util.backgroundExecutor().execute(() -> {
                    try {
                        target.put(key, generatedGroundHeight(where, x, z));
                    } finally {
                        // The key is freed even if the lookup throws, so the corner can be queued
                        // again.
                        pending.remove(key);
                    }
                });
            }
            return null;
        }
        // Instances with a custom height function never budget. They look up synchronously and
        // cache.
        return height != null ? height : remember(key, lookUp(x, z));
    }

    private Integer remember(long key, int height) {
        corners.put(key, height);
        return height;
    }

    private int lookUp(int x, int z) {
        heightLookups++;
        long start = System.nanoTime();
        int height = groundHeight.applyAsInt(x, z);
        heightLookupNanos += System.nanoTime() - start;
        return height;
    }

    public boolean isGrounded(BlockPos start) {
        long startKey = start.asLong();
        if (grounded.contains(startKey)) {
            return true;
        }
        if (floating.contains(startKey)) {
            return false;
        }

        // unsure is reset per search, so only this search's missing floors decide whether floating
        // is recorded.
        unsure = false;
        if (isGround(start)) {
            return true; // the start block itself is ground
        }
        Set<Long> visited = new HashSet<>();
        // Lowest Y first, so paths heading down reach the floor with the fewest visits.
        PriorityQueue<BlockPos> queue = new PriorityQueue<>(Comparator.comparingInt(Vec3i::getY));
        visited.add(startKey);
        queue.add(start.immutable());
        // Reaching MAX_VISITED ends the search as floating.
        while (!queue.isEmpty() && visited.size() < MAX_VISITED) {
            BlockPos pos = queue.poll();
            for (Direction direction : Direction.values()) {
                BlockPos next = pos.relative(direction);
                long key = next.asLong();
                if (visited.contains(key) || !Chunks.isReady(level.get(), next)) {
                    continue;
                }
                if (!connects(level.get().getBlockState(next))) {
                    continue;
                }
                // Known verdicts end the search early.
                if (grounded.contains(key) || isGround(next)) {
                    blocksVisited += visited.size();
                    grounded.addAll(visited);
                    return true;
                }
                if (floating.contains(key)) {
                    blocksVisited += visited.size();
                    floating.addAll(visited);
                    return false;
                }
                if (visited.size() >= MAX_VISITED) {
                    break;
                }
                visited.add(key);
                queue.add(next);
            }
        }
        blocksVisited += visited.size();
        // If any floor was unknown, nothing is recorded, so the same blocks are searched again
        // once heights are in.
        if (!unsure) {
            floating.addAll(visited);
        }
        return false;
    }

    // Walks down from the feet through air and liquid: ground height within
    // MAX_STANDING_DROP counts directly, otherwise the first loaded solid
    // block found decides via isGrounded.
    public boolean isStandingOnGround(BlockPos feet) {
        BlockPos pos = feet;
        for (int i = 0; i < MAX_STANDING_DROP; i++) {
            // The ground check comes before the solid check, so even air within the floor
            // tolerance counts as standing on ground.
            if (isGround(pos)) {
                return true;
            }
            // Unloaded positions are passed over and the walk continues downward.
            if (Chunks.isReady(level.get(), pos) && connects(level.get().getBlockState(pos))) {
                return isGrounded(pos);
            }
            pos = pos.below();
        }
        return false;
    }

    // At or below the floor plus the tolerance; an unknown floor is never
    // ground.
    private boolean isGround(BlockPos pos) {
        int floor = groundHeight(pos.getX(), pos.getZ());
        return floor != Integer.MIN_VALUE && pos.getY() <= floor + GROUND_TOLERANCE;
    }

    private static boolean connects(BlockState state) {
        // Only air and liquid blocks break a connection. Every other block state connects.
        return !state.isAir() && !(state.getBlock() instanceof LiquidBlock);
    }
}
