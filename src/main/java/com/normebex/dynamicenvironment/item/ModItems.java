package com.normebex.dynamicenvironment.item;

import com.normebex.dynamicenvironment.DynamicEnvironment;
import com.normebex.dynamicenvironment.block.ModBlocks;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Holds this mod's item registrations under the "dynamicenvironment" namespace. Only the reinforced
 * glass blocks get an item; the self-sown crops are planted from the vanilla seeds and have none.
 */
public class ModItems {
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems(DynamicEnvironment.MODID);

    /**
     * Each item takes the same name as its block, which is what lets Block.asItem find it. The
     * block is read inside the supplier, so ModBlocks must be registered before items are built.
     */
    public static final DeferredItem<BlockItem> REINFORCED_GLASS = ITEMS.register(
        "reinforced_glass",
        () -> new BlockItem(ModBlocks.REINFORCED_GLASS.get(), new Item.Properties())
    );
    public static final DeferredItem<BlockItem> REINFORCED_GLASS_PANE = ITEMS.register(
        "reinforced_glass_pane",
        () -> new BlockItem(ModBlocks.REINFORCED_GLASS_PANE.get(), new Item.Properties())
    );

    /**
     * Must be called once with the mod event bus while the mod is being set up, before
     * registration events run.
     */
    public static void register(IEventBus modEventBus) {
        ITEMS.register(modEventBus);
    }
}
