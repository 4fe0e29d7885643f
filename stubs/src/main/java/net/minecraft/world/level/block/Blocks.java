// Stand-in of Minecraft 1.21.1 (Blocks): plain replacement written from the mod's calls.
package net.minecraft.world.level.block;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.state.BlockBehaviour.Properties;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.material.MapColor;

/** The vanilla blocks the mod names (and the few they need: fruits, cactus, sugar cane...), under vanilla ids. */
public final class Blocks {
    private Blocks() {}

    public static final Block AIR = register("air", new Block(air()));
    public static final Block VOID_AIR = register("void_air", new Block(air()));
    public static final Block CAVE_AIR = register("cave_air", new Block(air()));
    public static final Block STONE = register("stone", new Block(stone(MapColor.STONE, 1.5F, 6.0F)));
    /**
     * Grass here is a plain Block, so it neither spreads to nearby dirt nor has the snowy state
     * that vanilla's GrassBlock gives it.
     */
    public static final Block GRASS_BLOCK = register("grass_block", new Block(Properties.of().mapColor(MapColor.GRASS).strength(0.6F).sound(SoundType.GRASS)));
    public static final Block DIRT = register("dirt", new Block(Properties.of().mapColor(MapColor.DIRT).strength(0.5F).sound(SoundType.GRAVEL)));
    public static final Block COARSE_DIRT = register("coarse_dirt", new Block(Properties.of().mapColor(MapColor.DIRT).strength(0.5F).sound(SoundType.GRAVEL)));
    /**
     * A plain Block here, so bone meal does nothing to it, while vanilla's rooted dirt grows
     * hanging roots below.
     */
    public static final Block ROOTED_DIRT = register("rooted_dirt", new Block(Properties.of().mapColor(MapColor.DIRT).strength(0.5F).sound(SoundType.ROOTED_DIRT)));
    public static final Block MUD = register("mud", new Block(Properties.of().mapColor(MapColor.COLOR_CYAN).strength(0.5F).sound(SoundType.MUD)));
    public static final Block COBBLESTONE = register("cobblestone", new Block(stone(MapColor.STONE, 2.0F, 6.0F)));
    public static final Block OAK_PLANKS = register("oak_planks", new Block(Properties.of().mapColor(MapColor.WOOD).strength(2.0F, 3.0F).sound(SoundType.WOOD).ignitedByLava()));
    /**
     * Sand and gravel here are plain Blocks and never fall, unlike vanilla, where both are falling
     * blocks.
     */
    public static final Block SAND = register("sand", new Block(Properties.of().mapColor(MapColor.SAND).strength(0.5F).sound(SoundType.SAND)));
    public static final Block GRAVEL = register("gravel", new Block(Properties.of().mapColor(MapColor.STONE).strength(0.6F).sound(SoundType.GRAVEL)));
    public static final Block OAK_LOG = register("oak_log", new RotatedPillarBlock(Properties.of().mapColor(MapColor.WOOD).strength(2.0F).sound(SoundType.WOOD).ignitedByLava()));
    public static final Block STRIPPED_OAK_LOG = register("stripped_oak_log", new RotatedPillarBlock(Properties.of().mapColor(MapColor.WOOD).strength(2.0F).sound(SoundType.WOOD).ignitedByLava()));
    public static final Block OAK_LEAVES = register("oak_leaves", new LeavesBlock(Properties.of().mapColor(MapColor.PLANT).strength(0.2F).randomTicks().sound(SoundType.GRASS).noOcclusion().ignitedByLava()));
    public static final Block GLASS = register("glass", new TransparentBlock(Properties.of().strength(0.3F).sound(SoundType.GLASS).noOcclusion()));
    public static final Block GLASS_PANE = register("glass_pane", new IronBarsBlock(Properties.of().strength(0.3F).sound(SoundType.GLASS).noOcclusion()));
    public static final Block STONE_BRICKS = register("stone_bricks", new Block(stone(MapColor.STONE, 1.5F, 6.0F)));
    public static final Block DEEPSLATE = register("deepslate", new RotatedPillarBlock(stone(MapColor.DEEPSLATE, 3.0F, 6.0F).sound(SoundType.DEEPSLATE)));
    public static final Block COBBLED_DEEPSLATE = register("cobbled_deepslate", new Block(stone(MapColor.DEEPSLATE, 3.5F, 6.0F).sound(SoundType.DEEPSLATE)));
    public static final Block GLOWSTONE = register("glowstone", new Block(Properties.of().mapColor(MapColor.SAND).strength(0.3F).sound(SoundType.GLASS).lightLevel(state -> 15)));
    public static final Block WATER = register("water", new LiquidBlock(Fluids.WATER, Properties.of().mapColor(MapColor.WATER).replaceable().noCollission().strength(100.0F).noLootTable().liquid()));
    public static final Block POPPY = register("poppy", new FlowerBlock(plant()));
    public static final Block TORCHFLOWER = register("torchflower", new FlowerBlock(plant()));
    public static final Block FARMLAND = register("farmland", new FarmBlock(Properties.of().mapColor(MapColor.DIRT).randomTicks().strength(0.6F).sound(SoundType.GRAVEL)));
    public static final Block WHEAT = register("wheat", new CropBlock(crop(SoundType.CROP)));
    public static final Block CARROTS = register("carrots", new CarrotBlock(crop(SoundType.CROP)));
    public static final Block POTATOES = register("potatoes", new PotatoBlock(crop(SoundType.CROP)));
    public static final Block BEETROOTS = register("beetroots", new BeetrootBlock(crop(SoundType.CROP)));
    public static final Block TORCHFLOWER_CROP = register("torchflower_crop", new TorchflowerCropBlock(crop(SoundType.CROP)));
    public static final Block PITCHER_CROP = register("pitcher_crop", new PitcherCropBlock(crop(SoundType.CROP)));
    public static final Block MELON = register("melon", new Block(Properties.of().mapColor(MapColor.COLOR_LIGHT_GREEN).strength(1.0F).sound(SoundType.WOOD)));
    /**
     * A plain Block here, so shears do nothing to it; vanilla's pumpkin is a PumpkinBlock that
     * shears carve.
     */
    public static final Block PUMPKIN = register("pumpkin", new Block(Properties.of().mapColor(MapColor.COLOR_ORANGE).strength(1.0F).sound(SoundType.WOOD)));
    public static final Block PUMPKIN_STEM = register("pumpkin_stem", new StemBlock(block("pumpkin"), block("attached_pumpkin_stem"), item("pumpkin_seeds"), crop(SoundType.HARD_CROP)));
    public static final Block MELON_STEM = register("melon_stem", new StemBlock(block("melon"), block("attached_melon_stem"), item("melon_seeds"), crop(SoundType.HARD_CROP)));
    public static final Block ATTACHED_PUMPKIN_STEM = register("attached_pumpkin_stem", new AttachedStemBlock(block("pumpkin_stem"), block("pumpkin"), item("pumpkin_seeds"), plant().sound(SoundType.WOOD)));
    public static final Block ATTACHED_MELON_STEM = register("attached_melon_stem", new AttachedStemBlock(block("melon_stem"), block("melon"), item("melon_seeds"), plant().sound(SoundType.WOOD)));
    public static final Block SNOW = register("snow", new SnowLayerBlock(Properties.of().mapColor(MapColor.SNOW).strength(0.1F).sound(SoundType.SNOW)));
    public static final Block SNOW_BLOCK = register("snow_block", new Block(Properties.of().mapColor(MapColor.SNOW).strength(0.2F).sound(SoundType.SNOW)));
    /**
     * Entities pass straight through this plain Block, while vanilla's PowderSnowBlock has its own
     * collision that holds up wearers of leather boots and lets others sink.
     */
    public static final Block POWDER_SNOW = register("powder_snow", new Block(Properties.of().mapColor(MapColor.SNOW).strength(0.25F).sound(SoundType.POWDER_SNOW).noCollission()));
    public static final Block CACTUS = register("cactus", new CactusBlock(Properties.of().mapColor(MapColor.PLANT).randomTicks().strength(0.4F).sound(SoundType.CACTUS)));
    public static final Block SUGAR_CANE = register("sugar_cane", new SugarCaneBlock(Properties.of().mapColor(MapColor.PLANT).noCollission().randomTicks().instabreak().sound(SoundType.GRASS)));
    public static final Block VINE = register("vine", new VineBlock(Properties.of().mapColor(MapColor.PLANT).replaceable().noCollission().strength(0.2F).sound(SoundType.VINE)));
    public static final Block SEAGRASS = register("seagrass", new SeagrassBlock(Properties.of().mapColor(MapColor.WATER).replaceable().noCollission().instabreak().sound(SoundType.WET_GRASS)));

    private static Properties air() { return Properties.of().replaceable().noCollission().noLootTable().air(); }

    private static Properties stone(MapColor color, float hardness, float resistance) {
        return Properties.of().mapColor(color).requiresCorrectToolForDrops().strength(hardness, resistance).sound(SoundType.STONE);
    }

    private static Properties plant() {
        return Properties.of().mapColor(MapColor.PLANT).noCollission().instabreak().sound(SoundType.GRASS);
    }

    private static Properties crop(SoundType sound) {
        return Properties.of().mapColor(MapColor.PLANT).noCollission().randomTicks().instabreak().sound(sound);
    }

    private static ResourceKey<Block> block(String path) { return ResourceKey.create(Registries.BLOCK, ResourceLocation.withDefaultNamespace(path)); }

    private static ResourceKey<Item> item(String path) { return ResourceKey.create(Registries.ITEM, ResourceLocation.withDefaultNamespace(path)); }

    private static Block register(String path, Block block) {
        return BuiltInRegistries.BLOCK.register(ResourceLocation.withDefaultNamespace(path), block);
    }
}
