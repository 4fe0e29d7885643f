// Stand-in of Minecraft 1.21.1 (LevelReader): plain replacement written from the mod's calls.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.levelgen.Heightmap;

/** Read access to a world: blocks, heights, biomes, light and loaded chunks. */
public interface LevelReader extends BlockGetter {
    /** The y just above the top block of the column that counts for {@code type}; the min build height for an empty column. */
    int getHeight(Heightmap.Types type, int x, int z);

    Holder<Biome> getBiome(BlockPos pos);

    boolean canSeeSky(BlockPos pos);

    int getBrightness(LightLayer layer, BlockPos pos);

    /** The brighter of sky light lowered by {@code skyDarken} and block light. */
    default int getRawBrightness(BlockPos pos, int skyDarken) {
        return Math.max(getBrightness(LightLayer.SKY, pos) - skyDarken, getBrightness(LightLayer.BLOCK, pos));
    }

    boolean hasChunk(int chunkX, int chunkZ);

    default boolean hasChunkAt(BlockPos pos) {
        return hasChunk(pos.getX() >> 4, pos.getZ() >> 4);
    }

    boolean isClientSide();

    int getSeaLevel();

    DimensionType dimensionType();
}
