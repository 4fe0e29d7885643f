/*
 * Registers three self-sown SWEM plant blocks under the dynamicenvironment namespace and, in init,
 * links SWEM's oat, alfalfa and timothy seed items to them through Replanting. The seed items are
 * not referenced directly; each is looked up by its registry name inside a supplier, so the lookup
 * runs only when that supplier is called, not when init runs.
 */
package com.normebex.dynamicenvironment.compat.swem;

import com.normebex.dynamicenvironment.DynamicEnvironment;
import com.normebex.dynamicenvironment.replanting.Replanting;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class SwemCompat {
    public static final String MODID = "swem";

    /**
     * Block ids land in the dynamicenvironment namespace, which is why the paths carry a swem
     * prefix.
     */
    private static final DeferredRegister<Block> BLOCKS =
            DeferredRegister.create(ForgeRegistries.BLOCKS, "dynamicenvironment");

    public static final RegistryObject<Block> SELF_SOWN_OATS = BLOCKS.register("self_sown_swem_oat_plant", () -> new SelfSownOatBlock(BlockBehaviour.Properties.m_60926_(Blocks.f_50092_)));
    public static final RegistryObject<Block> SELF_SOWN_ALFALFA = BLOCKS.register("self_sown_swem_alfalfa_plant", () -> new SelfSownAlfalfaBlock(BlockBehaviour.Properties.m_60926_(Blocks.f_50092_)));
    public static final RegistryObject<Block> SELF_SOWN_TIMOTHY = BLOCKS.register("self_sown_swem_timothy_plant", () -> new SelfSownTimothyBlock(BlockBehaviour.Properties.m_60926_(Blocks.f_50092_)));

    public static void init(IEventBus modEventBus) {
        // This must happen before the block registry event fires, or the three RegistryObjects
        // above are never filled.
        BLOCKS.register(modEventBus);

        // Each supplier repeats the registry lookup and cast on every call; nothing is cached
        // here.
        Replanting.registerSelfSownVariant(() -> (Item) ForgeRegistries.ITEMS.getValue(ResourceLocation.m_214293_("swem", "oat_seeds")), SELF_SOWN_OATS);
        Replanting.registerSelfSownVariant(() -> (Item) ForgeRegistries.ITEMS.getValue(ResourceLocation.m_214293_("swem", "alfalfa_seeds")), SELF_SOWN_ALFALFA);
        Replanting.registerSelfSownVariant(() -> (Item) ForgeRegistries.ITEMS.getValue(ResourceLocation.m_214293_("swem", "timothy_seeds")), SELF_SOWN_TIMOTHY);

        DynamicEnvironment.LOGGER.info("SWEM found: self-sown oats, alfalfa and timothy enabled");
    }
}
