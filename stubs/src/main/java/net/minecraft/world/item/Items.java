// Stand-in of Minecraft 1.21.1 (Items): plain replacement written from the mod's calls.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

/** The vanilla items the mod names, the block items of the stand-in's blocks and the drops of their loot. */
public final class Items {
    /**
     * Registers only a small set of the game's items, one static field each, in declaration order.
     */
    private Items() {}

    public static final Item AIR = register("air", new Item(new Item.Properties()));
    public static final Item STONE = block(Blocks.STONE);
    public static final Item GRASS_BLOCK = block(Blocks.GRASS_BLOCK);
    public static final Item DIRT = block(Blocks.DIRT);
    public static final Item COARSE_DIRT = block(Blocks.COARSE_DIRT);
    public static final Item ROOTED_DIRT = block(Blocks.ROOTED_DIRT);
    public static final Item MUD = block(Blocks.MUD);
    public static final Item COBBLESTONE = block(Blocks.COBBLESTONE);
    public static final Item OAK_PLANKS = block(Blocks.OAK_PLANKS);
    public static final Item SAND = block(Blocks.SAND);
    public static final Item GRAVEL = block(Blocks.GRAVEL);
    public static final Item OAK_LOG = block(Blocks.OAK_LOG);
    public static final Item STRIPPED_OAK_LOG = block(Blocks.STRIPPED_OAK_LOG);
    public static final Item OAK_LEAVES = block(Blocks.OAK_LEAVES);
    public static final Item GLASS = block(Blocks.GLASS);
    public static final Item GLASS_PANE = block(Blocks.GLASS_PANE);
    public static final Item STONE_BRICKS = block(Blocks.STONE_BRICKS);
    public static final Item DEEPSLATE = block(Blocks.DEEPSLATE);
    public static final Item COBBLED_DEEPSLATE = block(Blocks.COBBLED_DEEPSLATE);
    public static final Item GLOWSTONE = block(Blocks.GLOWSTONE);
    public static final Item POPPY = block(Blocks.POPPY);
    public static final Item TORCHFLOWER = block(Blocks.TORCHFLOWER);
    public static final Item FARMLAND = block(Blocks.FARMLAND);
    public static final Item MELON = block(Blocks.MELON);
    public static final Item PUMPKIN = block(Blocks.PUMPKIN);
    public static final Item SNOW = block(Blocks.SNOW);
    public static final Item SNOW_BLOCK = block(Blocks.SNOW_BLOCK);
    public static final Item CACTUS = block(Blocks.CACTUS);
    public static final Item SUGAR_CANE = block(Blocks.SUGAR_CANE);
    public static final Item VINE = block(Blocks.VINE);
    public static final Item SEAGRASS = block(Blocks.SEAGRASS);
    /**
     * The seed-like items are plain BlockItems here, so their description id is the crop block's,
     * unlike the game's ItemNameBlockItem, which keeps the item's own name.
     */
    public static final Item WHEAT_SEEDS = blockNamed("wheat_seeds", Blocks.WHEAT);
    /**
     * Carrot and potato get no food properties here, so unlike in the game they cannot be eaten.
     */
    public static final Item CARROT = blockNamed("carrot", Blocks.CARROTS);
    public static final Item POTATO = blockNamed("potato", Blocks.POTATOES);
    public static final Item BEETROOT_SEEDS = blockNamed("beetroot_seeds", Blocks.BEETROOTS);
    public static final Item MELON_SEEDS = blockNamed("melon_seeds", Blocks.MELON_STEM);
    public static final Item PUMPKIN_SEEDS = blockNamed("pumpkin_seeds", Blocks.PUMPKIN_STEM);
    public static final Item TORCHFLOWER_SEEDS = blockNamed("torchflower_seeds", Blocks.TORCHFLOWER_CROP);
    public static final Item PITCHER_POD = blockNamed("pitcher_pod", Blocks.PITCHER_CROP);
    public static final Item WHEAT = plain("wheat");
    public static final Item BEETROOT = plain("beetroot");
    public static final Item MELON_SLICE = plain("melon_slice");
    public static final Item SNOWBALL = register("snowball", new Item(new Item.Properties().stacksTo(16)));
    public static final Item STICK = plain("stick");
    public static final Item KELP = plain("kelp");
    public static final Item NAUTILUS_SHELL = plain("nautilus_shell");
    public static final Item PRISMARINE_SHARD = plain("prismarine_shard");
    /**
     * The axe gets only its durability, without the attack damage and speed attributes the game
     * gives it.
     */
    public static final Item IRON_AXE = register("iron_axe", new AxeItem(new Item.Properties().durability(250)));

    private static Item block(Block block) {
        return register(BuiltInRegistries.BLOCK.getKey(block).getPath(), new BlockItem(block, new Item.Properties()));
    }

    private static Item blockNamed(String path, Block block) { return register(path, new BlockItem(block, new Item.Properties())); }

    private static Item plain(String path) { return register(path, new Item(new Item.Properties())); }

    private static Item register(String path, Item item) {
        return BuiltInRegistries.ITEM.register(ResourceLocation.withDefaultNamespace(path), item);
    }
}
