package com.normebex.dynamicenvironment.water;

import com.normebex.dynamicenvironment.Config;
import com.normebex.dynamicenvironment.ModTags;
import com.normebex.dynamicenvironment.trees.TreeFalls;
import com.normebex.dynamicenvironment.world.Chunks;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.saveddata.SavedData;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

/**
 * Puddles are thin water: flowing water at level 7 (the smallest amount), registered here by
 * position so drying can find them again. Every second during rain each non-spectator player
 * tries a few random spots around them; a suitable natural surface becomes a puddle, more
 * readily next to a solid edge or another puddle. When not rained on, registered puddles
 * occasionally dry away, one block at a time.
 */
@EventBusSubscriber(modid = "dynamicenvironment")
public class Puddles extends SavedData {
    private static final String DATA_NAME = "dynamicenvironment_puddles";

    /**
     * 20 ticks: one check per second for both drying and forming.
     */
    private static final int CHECK_TICKS = 20;
    /** Dart reach around a player. */
    private static final int RADIUS = 32;
    /** Horizontal radius of the area around a new puddle that must look natural. */
    private static final int BUILD_DISTANCE = 2;
    /** Chance to form a puddle on a spot with no solid edge or puddle beside it. */
    private static final double FLAT_CHANCE = 0.15;

    /**
     * Level 7 has a fluid amount of 1. That is the value isStillPuddle and dry test for.
     */
    private static final BlockState THIN_WATER =
            Blocks.WATER.defaultBlockState().setValue(LiquidBlock.LEVEL, 7);

    /** Live per-level puddle sets for fast lookups from fluid checks. Weak keys: entries go
     * away with their level. */
    private static final Map<ServerLevel, Set<Long>> LIVE = new WeakHashMap<>();

    private final Set<Long> puddles = new HashSet<>();

    public static Puddles get(ServerLevel level) {
        Puddles data = level.getDataStorage().computeIfAbsent(
                new Factory<>(Puddles::new, Puddles::load), DATA_NAME);
        // Each call points LIVE at the set that belongs to this level's current data.
        LIVE.put(level, data.puddles); // freshly loaded registry wins
        return data;
    }

    private static Set<Long> live(ServerLevel level) {
        Set<Long> set = LIVE.get(level);
        // If nothing is cached, get loads or creates the data and also fills LIVE.
        return set != null ? set : get(level).puddles;
    }

    /**
     * Is this cell one of our registered puddles that still looks like one? It must be thin
     * flowing water on a sturdy floor, with no fluid above and no unregistered water beside
     * it. A registered cell that fails the check is deregistered.
     */
    public static boolean holds(Level world, BlockPos pos, FluidState state) {
        if (!(world instanceof ServerLevel level)) return false;
        Set<Long> set = live(level);
        // Quick exit for unregistered cells, before any block lookups.
        if (set.isEmpty() || !set.contains(pos.asLong())) return false;
        if (isStillPuddle(level, pos, state, set)) return true;
        // The change is saved, so a broken puddle stays forgotten after a reload.
        set.remove(pos.asLong()); // conditions broke: someone changed this cell - forget it
        get(level).setDirty();
        return false;
    }

    private static boolean isStillPuddle(ServerLevel level, BlockPos pos, FluidState state, Set<Long> set) {
        if (state.getType() != Fluids.FLOWING_WATER || state.getAmount() != 1) return false;
        if (!level.getBlockState(pos).is(Blocks.WATER)) return false;
        if (!level.getBlockState(pos.below()).isFaceSturdy(level, pos.below(), Direction.UP)) {
            return false; // floor vanished from under us
        }
        if (!level.getFluidState(pos.above()).isEmpty()) return false;
        for (Direction side : Direction.Plane.HORIZONTAL) {
            BlockPos next = pos.relative(side);
            // A neighbour in an unloaded chunk is skipped, so it never breaks the puddle.
            if (!Chunks.isReady(level, next)) continue;
            // Water in a registered neighbour is allowed, so puddles next to each other stay
            // valid.
            if (!level.getFluidState(next).isEmpty() && !set.contains(next.asLong())) {
                return false; // unregistered water beside
            }
        }
        return true;
    }

    @SubscribeEvent
    public static void onLevelTick(LevelTickEvent.Post event) {
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        if (level.getGameTime() % CHECK_TICKS != 0) return;

        // This get also refreshes LIVE every check.
        Puddles data = get(level);
        if (!data.puddles.isEmpty()) dry(level, data);

        if (!Config.puddlesEnabled || !level.isRaining() || data.puddles.size() >= Config.puddleMax) return;
        RandomSource random = level.getRandom();
        for (ServerPlayer player : level.players()) {
            if (player.isSpectator()) continue;
            // The cap is checked again on every attempt, because each formed puddle raises the
            // count.
            for (int i = 0; i < Config.puddleAttempts && data.puddles.size() < Config.puddleMax; i++) {
                // The offset is uniform over -32..32, which is 65 columns on each axis.
                int x = player.getBlockX() + random.nextInt(RADIUS * 2 + 1) - RADIUS;
                int z = player.getBlockZ() + random.nextInt(RADIUS * 2 + 1) - RADIUS;
                if (!Chunks.isReady(level, x, z)) continue;
                // The MOTION_BLOCKING height is the first cell above the topmost motion-blocking
                // block. canFormAt then requires that cell to be air.
                BlockPos surface = new BlockPos(x, level.getHeight(
                        Heightmap.Types.MOTION_BLOCKING, x, z), z);
                // Skips spots that rain cannot reach.
                if (!level.isRainingAt(surface)) continue;
                tryForm(level, data, surface, random);
            }
        }
    }

    private static void dry(ServerLevel level, Puddles data) {
        RandomSource random = level.getRandom();
        // Per-check chance so a puddle lasts ~puddleDryTicks without rain; skipped outright
        // while rain falls on it.
        double chance = Math.min(1.0, CHECK_TICKS / (double) Math.max(1, Config.puddleDryTicks));
        List<Long> gone = new ArrayList<>();
        // Loops over a copy, because entries are removed from the set during the loop.
        for (Long key : new ArrayList<>(data.puddles)) {
            BlockPos pos = BlockPos.of(key);
            if (!Chunks.isReady(level, pos)) continue; // unloaded chunks don't dry
            // Only thin water can dry; anything else there means the puddle is gone - just
            // forget it.
            FluidState fluid = level.getFluidState(pos);
            // Anything other than thin water is only deregistered; the block is left untouched.
            if (fluid.getType() != Fluids.FLOWING_WATER || fluid.getAmount() != 1) {
                gone.add(key);
                continue;
            }
            // Rain falling on the cell above stops drying completely for that check.
            if (level.isRainingAt(pos.above()) || random.nextDouble() >= chance) continue;
            gone.add(key);
            data.puddles.remove(key);
            // UPDATE_ALL notifies neighbours and sends the change to clients.
            level.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
        }
        if (!gone.isEmpty()) {
            gone.forEach(data.puddles::remove);
            data.setDirty();
        }
    }

    private static void tryForm(ServerLevel level, Puddles data, BlockPos surface, RandomSource random) {
        if (!canFormAt(level, surface)) return;
        // Spots next to a solid side face or another puddle always take a puddle; open flat
        // ground only by FLAT_CHANCE.
        boolean low = false;
        for (Direction side : Direction.Plane.HORIZONTAL) {
            BlockPos next = surface.relative(side);
            BlockState beside = level.getBlockState(next);
            // Each neighbour is tested on the face that points back at the spot.
            if (beside.isFaceSturdy(level, next, side.getOpposite()) || data.puddles.contains(next.asLong())) {
                low = true;
            }
        }
        // Sheltered spots always form a puddle; open ground forms one 15% of the time.
        if (!low && random.nextDouble() >= FLAT_CHANCE) return;
        place(level, data, surface);
    }

    /**
     * Can a puddle form here? Air at the surface point, sturdy natural ground below, no water
     * beside it, no drop-off beside it, and everything within BUILD_DISTANCE (one block up
     * and down) looking natural. All touched chunks must be ready.
     */
    public static boolean canFormAt(ServerLevel level, BlockPos surface) {
        // Cheap checks come first: chunk readiness, then air at the spot.
        if (!Chunks.isReady(level, surface) || !level.getBlockState(surface).isAir()) return false;
        BlockPos ground = surface.below();
        BlockState below = level.getBlockState(ground);
        if (!below.is(ModTags.Blocks.NATURAL_GROUND)
                || !below.isFaceSturdy(level, ground, Direction.UP)) {
            return false;
        }
        for (Direction side : Direction.Plane.HORIZONTAL) {
            BlockPos next = surface.relative(side);
            // Unlike isStillPuddle, an unloaded neighbour makes the whole check fail.
            if (!Chunks.isReady(level, next)) return false;
            BlockState beside = level.getBlockState(next);
            if (!beside.getFluidState().isEmpty()) return false; // no water beside
            // Open air beside with no floor under it: the water would run off.
            if (beside.isAir() && !level.getBlockState(next.below())
                    .isFaceSturdy(level, next.below(), Direction.UP)) return false;
        }
        // Keep puddles away from anything built.
        for (BlockPos near : BlockPos.betweenClosed(
                surface.offset(-BUILD_DISTANCE, -1, -BUILD_DISTANCE),
                surface.offset(BUILD_DISTANCE, 1, BUILD_DISTANCE))) {
            if (!Chunks.isReady(level, near)) return false;
            if (!TreeFalls.looksNatural(level.getBlockState(near))) return false;
        }
        return true;
    }

    public static void place(ServerLevel level, Puddles data, BlockPos pos) {
        // The position is registered before the block is set, so a lookup made while placing
        // already finds it.
        data.puddles.add(pos.asLong());
        data.setDirty();
        level.setBlock(pos, THIN_WATER, Block.UPDATE_ALL);
    }

    public static void fromMeltedSnow(ServerLevel level, BlockPos pos) {
        if (!Config.puddlesEnabled || !Config.puddlesFromSnow) return;
        Puddles data = get(level);
        // There is no rain check here: melted snow can form a puddle in dry weather, within the
        // same cap and site rules.
        if (data.puddles.size() < Config.puddleMax && canFormAt(level, pos)) {
            place(level, data, pos);
        }
    }

    public static void placeForTest(ServerLevel level, BlockPos pos) {
        place(level, get(level), pos);
    }

    public static boolean isPuddle(ServerLevel level, BlockPos pos) {
        return live(level).contains(pos.asLong());
    }

    private static Puddles load(CompoundTag tag, HolderLookup.Provider registries) {
        Puddles data = new Puddles();
        // A missing key reads as an empty array, so new data starts with no puddles.
        for (long key : tag.getLongArray("puddles")) {
            data.puddles.add(key);
        }
        return data;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        tag.putLongArray("puddles", puddles.stream().mapToLong(Long::longValue).toArray());
        return tag;
    }
}
