// Stand-in of Minecraft 1.21.1 (BlockTags): plain replacement written from the mod's calls.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;

public final class BlockTags {
    private BlockTags() {}

    /**
     * Only six block tags exist in this stub, unlike Minecraft, which defines many more.
     */
    public static final TagKey<Block> CROPS = vanilla("crops");
    public static final TagKey<Block> DIRT = vanilla("dirt");
    public static final TagKey<Block> LEAVES = vanilla("leaves");
    public static final TagKey<Block> LOGS = vanilla("logs");
    public static final TagKey<Block> SAND = vanilla("sand");
    public static final TagKey<Block> TERRACOTTA = vanilla("terracotta");

    public static TagKey<Block> create(ResourceLocation id) { return TagKey.create(Registries.BLOCK, id); }

    private static TagKey<Block> vanilla(String path) { return create(ResourceLocation.withDefaultNamespace(path)); }
}
