// Stand-in of Minecraft 1.21.1 (Level): plain replacement written from the mod's calls.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.ticks.LevelTicks;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;

/**
 * A world. Blocks (stored per chunk, in 16^3 sections), heightmaps, light sources, time, weather and biomes live in
 * one {@link Shared} holder that a twin level (the client's view of the same world) shares; entities and scheduled
 * ticks are each level's own. Reads in chunks never loaded give air and never load them; a write loads the chunk.
 */
public abstract class Level implements LevelAccessor {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("overworld"));
    /** How deep neighbour reactions may chain from one change. */
    private static final int MAX_UPDATE_DEPTH = 512;
    private static final Direction[] DIRECTIONS = Direction.values();

    /** The world state twin levels share. */
    protected static final class Shared {
        public final ResourceKey<Level> dimension;
        public final DimensionType type;
        public final long seed;
        public final ChunkGenerator generator;
        public final RandomState randomState;
        public final Map<Long, LevelChunk> chunks = new LinkedHashMap<>();
        public final List<BiConsumer<BlockPos, BlockState>> listeners = new ArrayList<>();
        public long gameTime;
        public long dayTime;
        public boolean raining;
        public boolean thundering;
        public int clearTime;
        public int rainTime;
        public float rainLevel;
        public float oRainLevel;
        public float thunderLevel;
        public float oThunderLevel;
        public Holder<Biome> biome = Holder.direct(new Biome(0.8F, true));
        /** Per-column biomes the host set, keyed by ChunkPos.asLong(x, z) of the block column. */
        public final Map<Long, Holder<Biome>> columnBiomes = new HashMap<>();

        Shared(ResourceKey<Level> dimension, DimensionType type, ChunkGenerator generator, long seed) {
            this.dimension = dimension;
            this.type = type;
            this.generator = generator;
            this.seed = seed;
            this.randomState = new RandomState(seed);
        }
    }

    protected final Shared shared;
    private final boolean isClientSide;
    private final RandomSource random;
    private final Set<Entity> entities = new LinkedHashSet<>();
    private final LevelTicks<Block> blockTicks = new LevelTicks<>(this::getGameTime);
    private final LevelTicks<Fluid> fluidTicks = new LevelTicks<>(this::getGameTime);
    private final DamageSources damageSources = new DamageSources();
    private long lastChunkKey;
    private LevelChunk lastChunk;

    protected Level(ResourceKey<Level> dimension, DimensionType type, ChunkGenerator generator, long seed, boolean isClientSide) {
        this.shared = new Shared(dimension, type, generator, seed);
        this.isClientSide = isClientSide;
        this.random = RandomSource.create(seed);
    }

    /** A level sharing all world state of {@code twin} except entities and scheduled ticks. */
    protected Level(Level twin, boolean isClientSide) {
        this.shared = twin.shared;
        this.isClientSide = isClientSide;
        this.random = RandomSource.create(shared.seed * 31 + 17);
    }

    // ---- chunks ----

    /** The chunk if it was ever loaded, else null; never loads. */
    public LevelChunk getLoadedChunk(int chunkX, int chunkZ) {
        long key = ChunkPos.asLong(chunkX, chunkZ);
        if (lastChunk != null && key == lastChunkKey) return lastChunk;
        LevelChunk chunk = shared.chunks.get(key);
        if (chunk != null) {
            lastChunk = chunk;
            lastChunkKey = key;
        }
        return chunk;
    }

    /** The chunk, loaded (and generated) first if needed. */
    protected LevelChunk loadChunkAt(int chunkX, int chunkZ) {
        LevelChunk chunk = getLoadedChunk(chunkX, chunkZ);
        if (chunk == null) {
            chunk = new LevelChunk(new ChunkPos(chunkX, chunkZ), getMinBuildHeight(), getHeight());
            shared.generator.fill(chunk, getMinBuildHeight());
            shared.chunks.put(ChunkPos.asLong(chunkX, chunkZ), chunk);
        }
        return chunk;
    }

    @Override
    public boolean hasChunk(int chunkX, int chunkZ) {
        return getLoadedChunk(chunkX, chunkZ) != null;
    }

    // ---- blocks ----

    @Override
    public BlockState getBlockState(BlockPos pos) {
        int y = pos.getY();
        if (isOutsideBuildHeight(y)) return Blocks.VOID_AIR.defaultBlockState();
        LevelChunk chunk = getLoadedChunk(pos.getX() >> 4, pos.getZ() >> 4);
        return chunk == null ? LevelChunk.air() : chunk.getBlockState(pos.getX(), y, pos.getZ());
    }

    /**
     * Stores the state (air removes). With flag 1 or 2 the six neighbours react through their updateShape; a
     * neighbour that can no longer stay is destroyed (dropping its loot on the server). False if nothing changed.
     */
    @Override
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        return setBlock(pos, state, flags, MAX_UPDATE_DEPTH);
    }

    public boolean setBlock(BlockPos pos, BlockState state, int flags, int depth) {
        int x = pos.getX(), y = pos.getY(), z = pos.getZ();
        if (isOutsideBuildHeight(y)) return false;
        BlockState old = loadChunkAt(x >> 4, z >> 4).setBlockState(x, y, z, state);
        if (old.equals(state)) return false;
        BlockPos at = new BlockPos(x, y, z);
        for (BiConsumer<BlockPos, BlockState> listener : shared.listeners) listener.accept(at, state);
        if (!isClientSide) state.onPlace(this, at, old, false);
        if ((flags & 3) != 0 && depth > 0) updateNeighbours(at, state, flags, depth - 1);
        return true;
    }

    private void updateNeighbours(BlockPos at, BlockState state, int flags, int depth) {
        for (Direction direction : DIRECTIONS) {
            BlockPos next = at.relative(direction);
            if (isOutsideBuildHeight(next.getY()) || !hasChunk(next.getX() >> 4, next.getZ() >> 4)) continue;
            BlockState neighbour = getBlockState(next);
            if (neighbour.isAir()) continue;
            BlockState updated = neighbour.updateShape(direction.getOpposite(), state, this, next, at);
            if (updated.equals(neighbour)) continue;
            if (updated.isAir() && !isClientSide) destroyBlock(next, true, depth);
            else setBlock(next, updated, flags, depth);
        }
    }

    public boolean setBlockAndUpdate(BlockPos pos, BlockState state) {
        return setBlock(pos, state, Block.UPDATE_ALL);
    }

    /** Leaves only the block's fluid behind. */
    @Override
    public boolean removeBlock(BlockPos pos, boolean isMoving) {
        return setBlock(pos, getFluidState(pos).createLegacyBlock(), Block.UPDATE_ALL | (isMoving ? 64 : 0));
    }

    /** Breaks the block, leaving its fluid; on the server with {@code drop} its drops fall as item entities. */
    @Override
    public boolean destroyBlock(BlockPos pos, boolean drop) {
        return destroyBlock(pos, drop, MAX_UPDATE_DEPTH);
    }

    private boolean destroyBlock(BlockPos pos, boolean drop, int depth) {
        BlockState state = getBlockState(pos);
        if (state.isAir()) return false;
        if (drop && this instanceof ServerLevel server) {
            for (ItemStack stack : state.getDrops(server, pos)) popResource(pos, stack);
        }
        return setBlock(pos, state.getFluidState().createLegacyBlock(), Block.UPDATE_ALL, depth);
    }

    private void popResource(BlockPos pos, ItemStack stack) {
        if (stack.isEmpty()) return;
        double x = pos.getX() + 0.5 + (random.nextDouble() - 0.5) * 0.5;
        double y = pos.getY() + 0.25 + (random.nextDouble() - 0.5) * 0.5;
        double z = pos.getZ() + 0.5 + (random.nextDouble() - 0.5) * 0.5;
        ItemEntity item = new ItemEntity(this, x, y, z, stack);
        item.setDefaultPickUpDelay();
        addFreshEntity(item);
    }

    /** Calls {@code listener} with the position and new state of every block change in this world. */
    public void addBlockChangeListener(BiConsumer<BlockPos, BlockState> listener) {
        shared.listeners.add(listener);
    }

    @Override
    public LevelTicks<Block> getBlockTicks() {
        return blockTicks;
    }

    @Override
    public LevelTicks<Fluid> getFluidTicks() {
        return fluidTicks;
    }

    // ---- heights, light, biomes ----

    @Override
    public int getMinBuildHeight() {
        return shared.type.minY();
    }

    @Override
    public int getHeight() {
        return shared.type.height();
    }

    @Override
    public int getHeight(Heightmap.Types type, int x, int z) {
        LevelChunk chunk = getLoadedChunk(x >> 4, z >> 4);
        return chunk == null ? getMinBuildHeight() : chunk.getHeight(type, x & 15, z & 15);
    }

    @Override
    public int getSeaLevel() {
        return shared.generator.getSeaLevel();
    }

    /** Nothing that stops motion or holds fluid stands above the position. */
    @Override
    public boolean canSeeSky(BlockPos pos) {
        return pos.getY() >= getHeight(Heightmap.Types.MOTION_BLOCKING, pos.getX(), pos.getZ());
    }

    /**
     * Sky light is 15 where the sky is seen, else 0. Block light is the brightest emitter within reach, less one per
     * block of distance (taxicab), without shading by blocks in between.
     */
    @Override
    public int getBrightness(LightLayer layer, BlockPos pos) {
        if (layer == LightLayer.SKY) return shared.type.hasSkyLight() && canSeeSky(pos) ? 15 : 0;
        int x = pos.getX(), y = pos.getY(), z = pos.getZ();
        int best = 0;
        for (int cx = (x - 15) >> 4; cx <= (x + 15) >> 4; cx++) {
            for (int cz = (z - 15) >> 4; cz <= (z + 15) >> 4; cz++) {
                LevelChunk chunk = getLoadedChunk(cx, cz);
                if (chunk == null) continue;
                for (Map.Entry<Long, Integer> source : chunk.getLightSources().entrySet()) {
                    long p = source.getKey();
                    int light = source.getValue() - Math.abs(BlockPos.getX(p) - x) - Math.abs(BlockPos.getY(p) - y)
                            - Math.abs(BlockPos.getZ(p) - z);
                    if (light > best) {
                        best = light;
                        if (best >= 15) return 15;
                    }
                }
            }
        }
        return best;
    }

    @Override
    public Holder<Biome> getBiome(BlockPos pos) {
        if (shared.columnBiomes.isEmpty()) return shared.biome;
        return shared.columnBiomes.getOrDefault(ChunkPos.asLong(pos.getX(), pos.getZ()), shared.biome);
    }

    // ---- time and weather ----

    @Override
    public long getGameTime() {
        return shared.gameTime;
    }

    public long getDayTime() {
        return shared.dayTime;
    }

    public boolean isDay() {
        return Math.floorMod(shared.dayTime, 24000L) < 13000L;
    }

    public boolean isRaining() {
        return shared.raining;
    }

    public boolean isThundering() {
        return shared.raining && shared.thundering;
    }

    public float getRainLevel(float partialTick) {
        return shared.oRainLevel + (shared.rainLevel - shared.oRainLevel) * partialTick;
    }

    public float getThunderLevel(float partialTick) {
        return (shared.oThunderLevel + (shared.thunderLevel - shared.oThunderLevel) * partialTick) * getRainLevel(partialTick);
    }

    /** Rain falls here: it rains, the sky is open and the biome rains rather than snows. */
    public boolean isRainingAt(BlockPos pos) {
        if (!isRaining() || !canSeeSky(pos)) return false;
        Biome biome = getBiome(pos).value();
        return biome.hasPrecipitation() && biome.warmEnoughToRain(pos);
    }

    // ---- misc ----

    @Override
    public boolean isClientSide() {
        return isClientSide;
    }

    public ResourceKey<Level> dimension() {
        return shared.dimension;
    }

    @Override
    public DimensionType dimensionType() {
        return shared.type;
    }

    @Override
    public RandomSource getRandom() {
        return random;
    }

    public DamageSources damageSources() {
        return damageSources;
    }

    /** Sounds are not played by the stand-in. */
    @Override
    public void playSound(Player player, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
    }

    @Override
    public void levelEvent(int type, BlockPos pos, int data) {
    }

    @Override
    public void gameEvent(Holder<GameEvent> event, BlockPos pos, GameEvent.Context context) {
    }

    // ---- entities ----

    /** Adds the entity unless a listener of EntityJoinLevelEvent cancels it. */
    @Override
    public boolean addFreshEntity(Entity entity) {
        if (entity.isRemoved() || entities.contains(entity)) return false;
        if (NeoForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this)).isCanceled()) return false;
        entities.add(entity);
        return true;
    }

    /** Adds without posting the join event (players). */
    protected void addEntityQuietly(Entity entity) {
        entities.add(entity);
    }

    /** Every entity in this level that is not removed. */
    public List<Entity> getAllEntities() {
        List<Entity> all = new ArrayList<>(entities.size());
        for (Entity e : entities) if (!e.isRemoved()) all.add(e);
        return all;
    }

    /** Ticks every live entity standing in a loaded chunk, then forgets the removed ones. */
    protected void tickAllEntities() {
        for (Entity entity : new ArrayList<>(entities)) {
            if (!entity.isRemoved() && hasChunk(entity.getBlockX() >> 4, entity.getBlockZ() >> 4)) entity.tick();
        }
        entities.removeIf(Entity::isRemoved);
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box) {
        return getEntitiesOfClass(type, box, e -> true);
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> found = new ArrayList<>();
        for (Entity e : entities) {
            if (e.isRemoved() || !type.isInstance(e)) continue;
            T t = type.cast(e);
            if (e.getBoundingBox().intersects(box) && filter.test(t)) found.add(t);
        }
        return found;
    }
}
