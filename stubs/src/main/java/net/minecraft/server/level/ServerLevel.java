// Stand-in of Minecraft 1.21.1 (ServerLevel): plain replacement written from the mod's calls.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraft.world.ticks.LevelTicks;

/**
 * The server's overworld. The host drives it: {@link #loadChunk}, then each tick {@link #tickTime},
 * {@link #tickBlocks} and {@link #tickEntities}; weather and biome temperature are set through
 * {@link #setWeatherParameters} and {@link #setBiomeTemperature}.
 */
public class ServerLevel extends Level {
    private final ServerChunkCache chunkSource = new ServerChunkCache(this);
    private final DimensionDataStorage dataStorage = new DimensionDataStorage();
    private final List<ServerPlayer> players = new ArrayList<>();
    private final Set<Long> forcedChunks = new LinkedHashSet<>();

    /** A new flat overworld: stone up to y -4, dirt up to -1, grass at 0; sea level 63. */
    public ServerLevel(long seed) {
        super(OVERWORLD, DimensionType.OVERWORLD, flatGenerator(DimensionType.OVERWORLD), seed, false);
    }

    /** A new level given the saved data of an earlier one (a tag from {@code getDataStorage().save()}). */
    public ServerLevel(long seed, CompoundTag savedData) {
        this(seed);
        dataStorage.load(savedData);
    }

    private static ChunkGenerator flatGenerator(DimensionType type) {
        List<BlockState> layers = new ArrayList<>();
        for (int y = type.minY(); y <= 0; y++) {
            layers.add((y < -3 ? Blocks.STONE : y < 0 ? Blocks.DIRT : Blocks.GRASS_BLOCK).defaultBlockState());
        }
        return new ChunkGenerator(layers, 63);
    }

    ChunkGenerator generator() {
        return shared.generator;
    }

    RandomState randomState() {
        return shared.randomState;
    }

    public ServerChunkCache getChunkSource() {
        return chunkSource;
    }

    public DimensionDataStorage getDataStorage() {
        return dataStorage;
    }

    /** Loads (generating it when new) the chunk. */
    public void loadChunk(int chunkX, int chunkZ) {
        loadChunkAt(chunkX, chunkZ);
    }

    /** Forcing loads the chunk; true if the forced set changed. */
    public boolean setChunkForced(int chunkX, int chunkZ, boolean forced) {
        long key = ChunkPos.asLong(chunkX, chunkZ);
        if (!forced) return forcedChunks.remove(key);
        loadChunkAt(chunkX, chunkZ);
        return forcedChunks.add(key);
    }

    // ---- ticking (host-facing) ----

    /** Game time and day time advance one tick; a timed rain ends when its time runs out; rain and thunder fade in or out. */
    public void tickTime() {
        Shared s = shared;
        s.gameTime++;
        s.dayTime++;
        if (s.raining) {
            if (s.rainTime > 0 && --s.rainTime == 0) {
                s.raining = false;
                s.thundering = false;
            }
        } else if (s.clearTime > 0) {
            s.clearTime--;
        }
        s.oRainLevel = s.rainLevel;
        s.rainLevel = Math.clamp(s.rainLevel + (s.raining ? 0.01F : -0.01F), 0.0F, 1.0F);
        s.oThunderLevel = s.thunderLevel;
        s.thunderLevel = Math.clamp(s.thunderLevel + (s.thundering ? 0.01F : -0.01F), 0.0F, 1.0F);
    }

    /**
     * Runs the scheduled block and fluid ticks that are due, then {@code randomTickSpeed} random positions in every
     * loaded section holding a randomly ticking block.
     */
    public void tickBlocks(int randomTickSpeed) {
        for (LevelTicks.ScheduledTick<Block> tick : getBlockTicks().pollDue()) {
            BlockState state = getBlockState(tick.pos());
            if (state.is(tick.type())) state.tick(this, tick.pos(), getRandom());
        }
        for (LevelTicks.ScheduledTick<Fluid> tick : getFluidTicks().pollDue()) {
            FluidState fluid = getFluidState(tick.pos());
            if (!fluid.isEmpty() && fluid.getType().isSame(tick.type())) fluid.tick(this, tick.pos());
        }
        if (randomTickSpeed <= 0) return;
        for (LevelChunk chunk : new ArrayList<>(shared.chunks.values())) {
            int x0 = chunk.getPos().getMinBlockX(), z0 = chunk.getPos().getMinBlockZ();
            for (int s = 0; s < chunk.getSectionCount(); s++) {
                if (!chunk.hasRandomTicks(s)) continue;
                int y0 = chunk.getSectionMinY(s);
                for (int i = 0; i < randomTickSpeed; i++) {
                    int at = getRandom().nextInt(4096);
                    int x = x0 + (at & 15), y = y0 + (at >> 8), z = z0 + (at >> 4 & 15);
                    BlockState state = chunk.getBlockState(x, y, z);
                    if (state.isRandomlyTicking()) state.randomTick(this, new BlockPos(x, y, z), getRandom());
                }
            }
        }
    }

    /** Ticks every live entity (players included) in loaded chunks and drops the removed ones. */
    public void tickEntities() {
        tickAllEntities();
        players.removeIf(Entity::isRemoved);
    }

    // ---- weather and climate (host-facing) ----

    public void setWeatherParameters(int clearTime, int rainTime, boolean raining, boolean thundering) {
        shared.clearTime = clearTime;
        shared.rainTime = rainTime;
        shared.raining = raining;
        shared.thundering = thundering;
    }

    /** Sets the temperature of the level's one default biome. */
    public void setBiomeTemperature(float temperature) {
        shared.biome = Holder.direct(new Biome(temperature, true));
    }

    /** Gives the block column at (x, z) its own biome with this temperature. */
    public void setBiomeTemperature(int x, int z, float temperature) {
        shared.columnBiomes.put(ChunkPos.asLong(x, z), Holder.direct(new Biome(temperature, true)));
    }

    // ---- players ----

    public void addPlayer(ServerPlayer player) {
        if (players.contains(player)) return;
        players.add(player);
        addEntityQuietly(player);
    }

    public List<ServerPlayer> players() {
        return Collections.unmodifiableList(players);
    }

    /** Particles are not shown by the stand-in; returns the number of players that would have been sent them. */
    public <T extends ParticleOptions> int sendParticles(T particle, double x, double y, double z, int count,
                                                         double dx, double dy, double dz, double speed) {
        return 0;
    }
}
