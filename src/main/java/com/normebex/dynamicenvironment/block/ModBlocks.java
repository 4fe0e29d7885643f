/*
 * Registers the mod's blocks under the "dynamicenvironment" namespace through one NeoForge
 * deferred register. Each entry copies every property of a vanilla block. The self-sown crops use
 * their own classes, and the reinforced glass blocks reuse plain vanilla block classes. Melon and
 * pumpkin stems come in pairs that name each other by resource key rather than by block instance,
 * so a stem can point to a block declared further down. None of these entries reaches the game
 * registry until register hands the deferred register to the mod event bus.
 */
package com.normebex.dynamicenvironment.block;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.IronBarsBlock;
import net.minecraft.world.level.block.TransparentBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredRegister;

public class ModBlocks {
    /**
     * The namespace here must match the one in key(), or the stem pairs below would name blocks
     * that this register never creates.
     */
    public static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks("dynamicenvironment");

    /**
     * ofFullCopy takes all properties of the vanilla crop, so the self-sown crop breaks, sounds
     * and ticks like the block it copies; only the class passed as factory changes behaviour.
     */
    public static final DeferredBlock<Block> SELF_SOWN_WHEAT =
            BLOCKS.registerBlock("self_sown_wheat", SelfSownWheatBlock::new, BlockBehaviour.Properties.ofFullCopy(Blocks.WHEAT));
    public static final DeferredBlock<Block> SELF_SOWN_CARROTS =
            BLOCKS.registerBlock("self_sown_carrots", SelfSownCarrotBlock::new, BlockBehaviour.Properties.ofFullCopy(Blocks.CARROTS));
    public static final DeferredBlock<Block> SELF_SOWN_POTATOES =
            BLOCKS.registerBlock("self_sown_potatoes", SelfSownPotatoBlock::new, BlockBehaviour.Properties.ofFullCopy(Blocks.POTATOES));
    public static final DeferredBlock<Block> SELF_SOWN_BEETROOTS =
            BLOCKS.registerBlock("self_sown_beetroots", SelfSownBeetrootBlock::new, BlockBehaviour.Properties.ofFullCopy(Blocks.BEETROOTS));
    public static final DeferredBlock<Block> SELF_SOWN_TORCHFLOWER_CROP =
            BLOCKS.registerBlock("self_sown_torchflower_crop", SelfSownTorchflowerCropBlock::new,
                    BlockBehaviour.Properties.ofFullCopy(Blocks.TORCHFLOWER_CROP));
    public static final DeferredBlock<Block> SELF_SOWN_PITCHER_CROP =
            BLOCKS.registerBlock("self_sown_pitcher_crop", SelfSownPitcherCropBlock::new,
                    BlockBehaviour.Properties.ofFullCopy(Blocks.PITCHER_CROP));
    /**
     * The growing melon stem yields the vanilla melon block as fruit. Once fruit forms, it becomes
     * the mod's self-sown attached stem rather than the vanilla attached stem, and it drops
     * vanilla melon seeds.
     */
    public static final DeferredBlock<Block> SELF_SOWN_MELON_STEM =
            BLOCKS.registerBlock(
                    "self_sown_melon_stem",
                    properties -> new SelfSownStemBlock(
                            vanilla("melon"),
                            key("self_sown_attached_melon_stem"),
                            vanillaItem("melon_seeds"),
                            properties
                    ),
                    BlockBehaviour.Properties.ofFullCopy(Blocks.MELON_STEM)
            );
    /**
     * The first key points back to self_sown_melon_stem, the stem this attached form reverts to.
     * That keeps a self-sown plant self-sown through a full fruit cycle.
     */
    public static final DeferredBlock<Block> SELF_SOWN_ATTACHED_MELON_STEM =
            BLOCKS.registerBlock(
                    "self_sown_attached_melon_stem",
                    properties -> new SelfSownAttachedStemBlock(
                            key("self_sown_melon_stem"),
                            vanilla("melon"),
                            vanillaItem("melon_seeds"),
                            properties
                    ),
                    BlockBehaviour.Properties.ofFullCopy(Blocks.ATTACHED_MELON_STEM)
            );
    /**
     * This is the same pairing as the melon stems, with pumpkin as fruit and
     * self_sown_attached_pumpkin_stem as the attached form.
     */
    public static final DeferredBlock<Block> SELF_SOWN_PUMPKIN_STEM =
            BLOCKS.registerBlock(
                    "self_sown_pumpkin_stem",
                    properties -> new SelfSownStemBlock(
                            vanilla("pumpkin"),
                            key("self_sown_attached_pumpkin_stem"),
                            vanillaItem("pumpkin_seeds"),
                            properties
                    ),
                    BlockBehaviour.Properties.ofFullCopy(Blocks.PUMPKIN_STEM)
            );
    public static final DeferredBlock<Block> SELF_SOWN_ATTACHED_PUMPKIN_STEM =
            BLOCKS.registerBlock(
                    "self_sown_attached_pumpkin_stem",
                    properties -> new SelfSownAttachedStemBlock(
                            key("self_sown_pumpkin_stem"),
                            vanilla("pumpkin"),
                            vanillaItem("pumpkin_seeds"),
                            properties
                    ),
                    BlockBehaviour.Properties.ofFullCopy(Blocks.ATTACHED_PUMPKIN_STEM)
            );
    /**
     * Reinforced glass gets the vanilla transparent-block behaviour with glass properties. The
     * pane uses IronBarsBlock, the vanilla class that joins panes and bars to their neighbours.
     */
    public static final DeferredBlock<Block> REINFORCED_GLASS = BLOCKS.registerBlock(
        "reinforced_glass",
        TransparentBlock::new,
        BlockBehaviour.Properties.ofFullCopy(Blocks.GLASS)
    );
    public static final DeferredBlock<Block> REINFORCED_GLASS_PANE = BLOCKS.registerBlock(
        "reinforced_glass_pane",
        IronBarsBlock::new,
        BlockBehaviour.Properties.ofFullCopy(Blocks.GLASS_PANE)
    );

    /**
     * Builds a block key in the mod namespace. For example, key("self_sown_melon_stem") names the
     * block registered as SELF_SOWN_MELON_STEM.
     */
    private static ResourceKey<Block> key(String path) {
        return ResourceKey.create(Registries.BLOCK, ResourceLocation.fromNamespaceAndPath("dynamicenvironment", path));
    }

    /**
     * Builds a block key in the vanilla namespace, such as minecraft:melon.
     */
    private static ResourceKey<Block> vanilla(String path) {
        return ResourceKey.create(Registries.BLOCK, ResourceLocation.withDefaultNamespace(path));
    }

    /**
     * Builds a key in the item registry rather than the block registry; the stems use it for their
     * seed item.
     */
    private static ResourceKey<Item> vanillaItem(String path) {
        return ResourceKey.create(Registries.ITEM, ResourceLocation.withDefaultNamespace(path));
    }

    /**
     * This must run with the mod event bus during mod construction. Until it does, none of the
     * DeferredBlock fields above is bound to a registered block.
     */
    public static void register(IEventBus modEventBus) {
        BLOCKS.register(modEventBus);
    }
}
