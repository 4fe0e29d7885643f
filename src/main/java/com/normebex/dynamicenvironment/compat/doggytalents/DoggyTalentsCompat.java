/*
 * Creates a deferred block register under this mod's namespace holding two crop blocks. On init it
 * attaches the register to the mod event bus and pairs each block with a supplier of a Doggy
 * Talents item through Replanting. init must run before registration happens, or the blocks are
 * never registered.
 */
package com.normebex.dynamicenvironment.compat.doggytalents;

import com.normebex.dynamicenvironment.DynamicEnvironment;
import com.normebex.dynamicenvironment.replanting.Replanting;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Integration with Doggy Talents Next: self-sown variants of its rice and soy crops.
 */
public class DoggyTalentsCompat {
    public static final String MODID = "doggytalents";

    private static final DeferredRegister<Block> BLOCKS = DeferredRegister.create(ForgeRegistries.BLOCKS, "dynamicenvironment");

    /**
     * The registry names become dynamicenvironment:self_sown_doggytalents_rice_crop and
     * dynamicenvironment:self_sown_doggytalents_soy_crop.
     */
    public static final RegistryObject<Block> SELF_SOWN_RICE = BLOCKS.register("self_sown_doggytalents_rice_crop", SelfSownDogRiceBlock::new);
    public static final RegistryObject<Block> SELF_SOWN_SOY = BLOCKS.register("self_sown_doggytalents_soy_crop", SelfSownDogSoyBlock::new);

    public static void init(IEventBus modEventBus) {
        BLOCKS.register(modEventBus);
        // The item lookups sit in suppliers, so they run only when Replanting calls them and not
        // while init runs.
        Replanting.registerSelfSownVariant(() -> ForgeRegistries.ITEMS.getValue(ResourceLocation.m_214293_(MODID, "rice_grains")), SELF_SOWN_RICE);
        Replanting.registerSelfSownVariant(() -> ForgeRegistries.ITEMS.getValue(ResourceLocation.m_214293_(MODID, "soy_beans")), SELF_SOWN_SOY);

        DynamicEnvironment.LOGGER.info("Doggy Talents Next found: self-sown rice and soy enabled");
    }
}
