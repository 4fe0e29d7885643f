// Stand-in of Minecraft 1.21.1 (LevelChunk): plain replacement written from the mod's calls.
package net.minecraft.world.level.chunk;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;

/**
 * A loaded 16-wide column of the world: its blocks in 16x16x16 sections (an all-air section is not stored),
 * its heightmaps, and the light-emitting blocks in it.
 */
public class LevelChunk {
    private static BlockState air;

    private final ChunkPos pos;
    private final int minY;
    private final BlockState[][] sections;
    private final int[] nonAir;
    private final int[] ticking;
    private final EnumMap<Heightmap.Types, Heightmap> heightmaps = new EnumMap<>(Heightmap.Types.class);
    /** Packed block position -> light emission, for every emitting block of the chunk. */
    private final Map<Long, Integer> lightSources = new HashMap<>();

    public LevelChunk(ChunkPos pos, int minY, int height) {
        this.pos = pos;
        this.minY = minY;
        int count = height >> 4;
        sections = new BlockState[count][];
        nonAir = new int[count];
        ticking = new int[count];
        for (Heightmap.Types type : Heightmap.Types.values()) heightmaps.put(type, new Heightmap(type, minY));
    }

    /** The air state (cached). */
    public static BlockState air() {
        if (air == null) air = Blocks.AIR.defaultBlockState();
        return air;
    }

    public ChunkPos getPos() {
        return pos;
    }

    public BlockState getBlockState(BlockPos pos) {
        return getBlockState(pos.getX(), pos.getY(), pos.getZ());
    }

    /** The state at world y and world or local x/z (only the low four bits of x and z are used). */
    public BlockState getBlockState(int x, int y, int z) {
        int s = (y - minY) >> 4;
        if (s < 0 || s >= sections.length) return air();
        BlockState[] section = sections[s];
        if (section == null) return air();
        BlockState state = section[index(x, y, z)];
        return state == null ? air() : state;
    }

    /** Stores {@code state} and keeps counts, heightmaps and light sources right; returns the previous state. */
    public BlockState setBlockState(int x, int y, int z, BlockState state) {
        int s = (y - minY) >> 4;
        if (s < 0 || s >= sections.length) return air();
        boolean isAir = state.isAir();
        BlockState[] section = sections[s];
        if (section == null) {
            if (isAir) return air();
            section = sections[s] = new BlockState[4096];
        }
        int i = index(x, y, z);
        BlockState old = section[i];
        if (old == null) old = air();
        if (old == state) return old;
        section[i] = isAir ? null : state;
        if (!old.isAir()) nonAir[s]--;
        if (!isAir) nonAir[s]++;
        if (old.isRandomlyTicking()) ticking[s]--;
        if (state.isRandomlyTicking()) ticking[s]++;
        if (nonAir[s] == 0) sections[s] = null;
        for (Heightmap map : heightmaps.values()) map.update(this, x & 15, y, z & 15, state);
        long key = BlockPos.asLong(pos.getMinBlockX() + (x & 15), y, pos.getMinBlockZ() + (z & 15));
        int light = state.getLightEmission();
        if (light > 0) lightSources.put(key, light);
        else if (old.getLightEmission() > 0) lightSources.remove(key);
        return old;
    }

    public int getHeight(Heightmap.Types type, int x, int z) {
        return heightmaps.get(type).getFirstAvailable(x, z);
    }

    public int getSectionCount() {
        return sections.length;
    }

    public int getSectionMinY(int section) {
        return minY + (section << 4);
    }

    /** Whether the section holds a block that ticks randomly. */
    public boolean hasRandomTicks(int section) {
        return ticking[section] > 0;
    }

    public Map<Long, Integer> getLightSources() {
        return lightSources;
    }

    private static int index(int x, int y, int z) {
        return (y & 15) << 8 | (z & 15) << 4 | (x & 15);
    }
}
