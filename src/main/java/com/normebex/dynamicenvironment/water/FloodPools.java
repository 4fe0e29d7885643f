package com.normebex.dynamicenvironment.water;

import com.normebex.dynamicenvironment.Config;
import com.normebex.dynamicenvironment.world.Chunks;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.saveddata.SavedData;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

/**
 * Flood pools drain slowly, layer by layer. Every cell of a new pool shares one lifetime
 * (scaled by pool size between the configured minimum and maximum days); this saved registry
 * remembers them, and every few ticks each cell whose slice of the lifetime has passed is
 * drained, so a pool empties top-down as it ages. A pool with no cells left is forgotten.
 */
@EventBusSubscriber(modid = "dynamicenvironment")
public class FloodPools extends SavedData {
    private static final String DATA_NAME = "dynamicenvironment_flood_pools";
    private static final Factory<FloodPools> FACTORY =
            new Factory<>(FloodPools::new, FloodPools::load);

    /**
     * Checks run only on game ticks that are multiples of 100, so a due cell can wait up to 99
     * extra ticks before it drains.
     */
    private static final int CHECK_INTERVAL = 100;
    /** Pools with this many cells or more get the full maximum lifetime. */
    private static final int BIG_POOL_BLOCKS = 200;

    /**
     * One registered flood. Its time window and layer range are fixed when it is made; only the
     * cell list shrinks.
     */
    private static final class Pool {
        final long created;
        final long lifetime;
        final int topY;
        final int bottomY;
        final List<BlockPos> cells;

        Pool(long created, long lifetime, int topY, int bottomY, List<BlockPos> cells) {
            this.created = created;
            this.lifetime = lifetime;
            this.topY = topY;
            this.bottomY = bottomY;
            this.cells = cells;
        }

        /** When this cell's slot passes: each y layer below the top owns an equal slice of the
         *  lifetime, so the pool's upper part empties before its lower part. */
        long dryTime(int y) {
            // Example: topY 64 and bottomY 62 give 3 layers. Y 64 is due at created + lifetime/3,
            // y 63 at 2/3, and y 62 at the full lifetime.
            int layers = topY - bottomY + 1;
            int fromTop = topY - y + 1;
            // The integer division rounds down, so upper layers come due up to a tick early. The
            // bottom layer always comes due at exactly created + lifetime.
            return created + lifetime * fromTop / layers;
        }
    }

    private final List<Pool> pools = new ArrayList<>();

    public static FloodPools get(ServerLevel level) {
        return level.getDataStorage().computeIfAbsent(FACTORY, DATA_NAME);
    }

    /** Register a flood pool, timed by its size. */
    public static void addPool(ServerLevel level, Collection<BlockPos> cells) {
        // Pool size is capped at 1.0 once it reaches BIG_POOL_BLOCKS. Example: min 1 day, max 5
        // days and 50 cells give t = 0.25, so 2 days, or 48000 ticks.
        double t = Math.min(1.0, cells.size() / (double) BIG_POOL_BLOCKS);
        long lifetime = (long) ((Config.floodPoolMinDays + (Config.floodPoolMaxDays - Config.floodPoolMinDays) * t)
                * 24000.0);
        addPool(level, cells, lifetime);
    }

    public static void addPool(ServerLevel level, Collection<BlockPos> cells, long lifetimeTicks) {
        // An empty pool registers nothing. Without this, top and bottom would stay at MIN_VALUE
        // and MAX_VALUE.
        if (cells.isEmpty()) return;
        int top = Integer.MIN_VALUE, bottom = Integer.MAX_VALUE;
        for (BlockPos p : cells) {
            top = Math.max(top, p.getY());
            bottom = Math.min(bottom, p.getY());
        }
        FloodPools data = get(level);
        // The lifetime is kept at 1 tick or more. The cells are copied, so later changes to the
        // caller's collection do not affect the pool.
        data.pools.add(new Pool(level.getGameTime(), Math.max(1L, lifetimeTicks),
                top, bottom, new ArrayList<>(cells)));
        data.setDirty();
    }

    @SubscribeEvent
    public static void onLevelTick(LevelTickEvent.Post event) {
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        if (level.getGameTime() % CHECK_INTERVAL != 0) return;
        // Read-only lookup: if the FloodPools data never existed there are no registered
        // pools - bailing here avoids creating a SavedData instance for every level we tick.
        FloodPools data = level.getDataStorage().get(FACTORY, DATA_NAME);
        if (data == null || data.pools.isEmpty()) return;
        data.dry(level);
    }

    private void dry(ServerLevel level) {
        long now = level.getGameTime();
        boolean changed = false;
        for (Iterator<Pool> it = pools.iterator(); it.hasNext(); ) {
            Pool pool = it.next();
            // Cells are removed through the iterator while looping.
            for (Iterator<BlockPos> cells = pool.cells.iterator(); cells.hasNext(); ) {
                BlockPos cell = cells.next();
                if (now < pool.dryTime(cell.getY())) continue;
                // Due cells in unloaded chunks wait until they can be seen.
                if (!Chunks.isReady(level, cell)) continue;
                // Only drain cells still holding source water - anything that changed shape
                // is left alone, but the cell is forgotten either way.
                BlockState state = level.getBlockState(cell);
                if (state.is(Blocks.WATER) && state.getFluidState().isSource()) {
                    level.setBlock(cell, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
                }
                // A due, loaded cell is dropped whether or not it held water, so each cell is
                // handled only once.
                cells.remove();
                changed = true;
            }
            if (pool.cells.isEmpty()) it.remove();
        }
        if (changed) setDirty();
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        ListTag list = new ListTag();
        for (Pool pool : pools) {
            CompoundTag p = new CompoundTag();
            p.putLong("created", pool.created);
            p.putLong("lifetime", pool.lifetime);
            p.putInt("top", pool.topY);
            p.putInt("bottom", pool.bottomY);
            p.putLongArray("cells", pool.cells.stream().mapToLong(BlockPos::asLong).toArray());
            list.add(p);
        }
        tag.put("pools", list);
        return tag;
    }

    private static FloodPools load(CompoundTag tag, HolderLookup.Provider registries) {
        FloodPools data = new FloodPools();
        for (Tag t : tag.getList("pools", Tag.TAG_COMPOUND)) {
            CompoundTag p = (CompoundTag) t;
            List<BlockPos> cells = new ArrayList<>();
            for (long packed : p.getLongArray("cells")) cells.add(BlockPos.of(packed));
            // The stored top and bottom are reused rather than recomputed from the remaining
            // cells. This keeps each layer's slice of the lifetime the same after a reload.
            data.pools.add(new Pool(p.getLong("created"), p.getLong("lifetime"),
                    p.getInt("top"), p.getInt("bottom"), cells));
        }
        return data;
    }
}
