/*
 * Registers four self-sown Farmer's Delight crop blocks under the dynamicenvironment namespace
 * and, in init, links three Farmer's Delight items to them through Replanting. A DeferredRegister
 * builds the blocks lazily, so the suppliers below run only when the block registry fills, after
 * init has attached the register to the mod event bus. Tomato seeds map to the budding block,
 * which later replaces itself with the vine, so the vine is reached through growth rather than
 * planted directly.
 */
package com.normebex.dynamicenvironment.compat.farmersdelight;

import com.normebex.dynamicenvironment.DynamicEnvironment;
import com.normebex.dynamicenvironment.replanting.Replanting;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

import vectorwing.farmersdelight.common.registry.ModItems;

public class FarmersDelightCompat {
    public static final String MODID = "farmersdelight";

    /**
     * Blocks registered here get ids in the dynamicenvironment namespace, not the farmersdelight
     * one.
     */
    private static final DeferredRegister<Block> BLOCKS =
            DeferredRegister.create(ForgeRegistries.BLOCKS, "dynamicenvironment");

    public static final RegistryObject<Block> SELF_SOWN_CABBAGES = BLOCKS.register("self_sown_cabbages", () -> new SelfSownCabbageBlock(BlockBehaviour.Properties.m_60926_(Blocks.f_50092_)));
    public static final RegistryObject<Block> SELF_SOWN_ONIONS = BLOCKS.register("self_sown_onions", () -> new SelfSownOnionBlock(BlockBehaviour.Properties.m_60926_(Blocks.f_50092_)));
    public static final RegistryObject<Block> SELF_SOWN_TOMATOES = BLOCKS.register("self_sown_tomatoes", () -> new SelfSownTomatoBlock(BlockBehaviour.Properties.m_284310_().m_60910_().m_60977_().m_60966_().m_60918_(SoundType.f_56758_)));
    /**
     * The budding block keeps the vine's RegistryObject as its Supplier and calls get() only when
     * it hands over to the vine, so no lookup happens at construction.
     */
    public static final RegistryObject<Block> SELF_SOWN_BUDDING_TOMATOES = BLOCKS.register("self_sown_budding_tomatoes", () -> new SelfSownBuddingTomatoBlock(SELF_SOWN_TOMATOES, BlockBehaviour.Properties.m_60926_(Blocks.f_50092_)));

    public static void init(IEventBus modEventBus) {
        // This must happen before the block registry event fires, or none of the RegistryObjects
        // above are ever filled.
        BLOCKS.register(modEventBus);

        Replanting.registerSelfSownVariant(ModItems.CABBAGE_SEEDS, SELF_SOWN_CABBAGES);
        Replanting.registerSelfSownVariant(ModItems.ONION, SELF_SOWN_ONIONS);
        Replanting.registerSelfSownVariant(ModItems.TOMATO_SEEDS, SELF_SOWN_BUDDING_TOMATOES);

        DynamicEnvironment.LOGGER.info("Farmer's Delight found: self-sown cabbages, onions and tomatoes enabled");
    }
}
