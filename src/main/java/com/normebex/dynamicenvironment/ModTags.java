package com.normebex.dynamicenvironment;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;

/**
 * Block tag keys used by the event systems; their contents come from data packs.
 */
public class ModTags {
    /**
     * Each key only names a tag under the dynamicenvironment namespace. Which blocks it holds
     * comes entirely from data packs. A tag that no pack fills is empty and matches no block.
     * Every path here is lowercase with underscores, which is a valid resource path. The static
     * fields are created when the class is first loaded. Renaming a path breaks the link to data
     * pack files that use the old name.
     */
    public static class Blocks {
        /** Soils on which self-sown plants can grow. */
        public static final TagKey<Block> SELF_SOWN_SOIL =
                BlockTags.create(ResourceLocation.tryBuild(DynamicEnvironment.MODID, "self_sown_soil"));

        // ---- Tree falls ----

        /** Blocks a falling tree can break through. */
        public static final TagKey<Block> TREE_FALL_BREAKABLE =
                BlockTags.create(ResourceLocation.tryBuild(DynamicEnvironment.MODID, "tree_fall_breakable"));
        /** Blocks a falling tree counts as naturally grown. */
        public static final TagKey<Block> TREE_FALL_NATURAL =
                BlockTags.create(ResourceLocation.tryBuild(DynamicEnvironment.MODID, "tree_fall_natural"));
        /** Blocks counted as natural ground, e.g. when looking for sinkhole sites. */
        public static final TagKey<Block> NATURAL_GROUND =
                BlockTags.create(ResourceLocation.tryBuild(DynamicEnvironment.MODID, "natural_ground"));

        // ---- Earthquakes ----

        /** Blocks an earthquake can break. */
        public static final TagKey<Block> QUAKE_BREAKABLE =
                BlockTags.create(ResourceLocation.tryBuild(DynamicEnvironment.MODID, "quake_breakable"));

        // ---- Cyclones ----

        /** Blocks a cyclone can tear out. */
        public static final TagKey<Block> CYCLONE_BREAKABLE =
                BlockTags.create(ResourceLocation.tryBuild(DynamicEnvironment.MODID, "cyclone_breakable"));
        /** Blocks a cyclone can blow away. */
        public static final TagKey<Block> CYCLONE_BLOWABLE =
                BlockTags.create(ResourceLocation.tryBuild(DynamicEnvironment.MODID, "cyclone_blowable"));

        // ---- Tsunamis ----

        /** Blocks a tsunami can wash away. */
        public static final TagKey<Block> TSUNAMI_BREAKABLE =
                BlockTags.create(ResourceLocation.tryBuild(DynamicEnvironment.MODID, "tsunami_breakable"));

        // ---- Rock falls ----

        /** Blocks that can shed a rock fall from a cave ceiling or a cliff face. */
        public static final TagKey<Block> ROCKFALL =
                BlockTags.create(ResourceLocation.tryBuild(DynamicEnvironment.MODID, "rockfall"));

        // ---- Waves ----

        /** Shore blocks for waves. */
        public static final TagKey<Block> WAVE_SHORE =
                BlockTags.create(ResourceLocation.tryBuild(DynamicEnvironment.MODID, "wave_shore"));

        // ---- Croptopia ----

        /** Soils on which self-sown Croptopia crops can grow. */
        public static final TagKey<Block> SELF_SOWN_CROPTOPIA_SOIL =
                BlockTags.create(ResourceLocation.tryBuild(DynamicEnvironment.MODID, "self_sown_croptopia_soil"));
    }
}
