// Stand-in of Minecraft 1.21.1 (ChunkGenerator): plain replacement written from the mod's calls.
package net.minecraft.world.level.chunk;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;

/**
 * A flat generator: the same layers in every column, the first at the world's min build height. A new chunk is
 * filled with them when it is first loaded.
 */
public class ChunkGenerator {
    private final List<BlockState> layers;
    private final int seaLevel;

    public ChunkGenerator(List<BlockState> layers, int seaLevel) {
        this.layers = new ArrayList<>(layers);
        this.seaLevel = seaLevel;
    }

    public List<BlockState> getLayers() {
        return List.copyOf(layers);
    }

    public int getSeaLevel() {
        return seaLevel;
    }

    /** The y just above the top generated block that counts for {@code type}, the min build height if none does. */
    public int getBaseHeight(int x, int z, Heightmap.Types type, LevelHeightAccessor level, RandomState random) {
        for (int i = layers.size() - 1; i >= 0; i--) {
            if (type.isOpaque().test(layers.get(i))) return level.getMinBuildHeight() + i + 1;
        }
        return level.getMinBuildHeight();
    }

    /** Fills a new chunk with the layers. */
    public void fill(LevelChunk chunk, int minY) {
        for (int i = 0; i < layers.size(); i++) {
            BlockState state = layers.get(i);
            if (state.isAir()) continue;
            for (int z = 0; z < 16; z++) {
                for (int x = 0; x < 16; x++) chunk.setBlockState(x, minY + i, z, state);
            }
        }
    }
}
