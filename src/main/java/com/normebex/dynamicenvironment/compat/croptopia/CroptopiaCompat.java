package com.normebex.dynamicenvironment.compat.croptopia;

import com.epherical.croptopia.items.SeedItem;
import com.normebex.dynamicenvironment.DynamicEnvironment;
import com.normebex.dynamicenvironment.replanting.Replanting;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Integration with Croptopia: registers a self-sown crop block for every Croptopia crop
 * and hooks each one into replanting via its seed item.
 */
public class CroptopiaCompat {
    public static final String MODID = "croptopia";

    /**
     * Blocks are registered under this mod's namespace, not Croptopia's.
     */
    private static final DeferredRegister<Block> BLOCKS = DeferredRegister.create(ForgeRegistries.BLOCKS, "dynamicenvironment");

    // Keyed by crop name; the seed item is derived from the name at runtime.
    private static final Map<String, RegistryObject<Block>> SELF_SOWN_CROPS = new LinkedHashMap<>();

    static {
        // Runs at class load, so every block is queued before init hands BLOCKS to the event bus.
        // A name repeated in NAMES would register the same block ID twice.
        for(String name : CroptopiaCrops.NAMES) {
            // For a crop named <name>, this gives dynamicenvironment:self_sown_<name>_crop, paired
            // with croptopia:<name>_seed.
            SELF_SOWN_CROPS.put(name, BLOCKS.register("self_sown_" + name + "_crop",
                    () -> new SelfSownCroptopiaCropBlock(BlockBehaviour.Properties.m_284310_()
                            .m_284180_(MapColor.f_283915_)
                            .m_60910_()
                            .m_60977_()
                            .m_60966_()
                            .m_60918_(SoundType.f_56758_))));
        }
    }

    public static void init(IEventBus modEventBus) {
        BLOCKS.register(modEventBus);
        modEventBus.addListener(CroptopiaCompat::commonSetup);

        // The seed lookup is passed as a supplier, so it runs only when the supplier is called,
        // not during init.
        SELF_SOWN_CROPS.forEach((name, block) -> Replanting.registerSelfSownVariant(() -> seedItem(name), block));

        DynamicEnvironment.LOGGER.info("Croptopia found: {} self-sown Croptopia crops enabled", SELF_SOWN_CROPS.size());
    }

    // Looks up croptopia:<crop>_seed; may be null if the item doesn't exist.
    private static Item seedItem(String cropName) {
        return ForgeRegistries.ITEMS.getValue(ResourceLocation.m_214293_(MODID, cropName + "_seed"));
    }

    /**
     * Seed wiring waits for common setup, after item registration. enqueueWork runs it on the main
     * thread.
     */
    private static void commonSetup(FMLCommonSetupEvent event) {
        // Give each self-sown crop its seed item (used for pick-block) once items are registered.
        event.enqueueWork(() -> SELF_SOWN_CROPS.forEach((name, block) -> {
            Item item = seedItem(name);
            // A missing item or one that isn't a Croptopia SeedItem fails the instanceof check and
            // takes the warning branch.
            if(item instanceof SeedItem seed && block.get() instanceof SelfSownCroptopiaCropBlock crop) {
                crop.setSeed(seed);
            } else {
                DynamicEnvironment.LOGGER.warn("Croptopia seed croptopia:{}_seed not found; self-sown {} crop won't drop seeds on pick-block", name, name);
            }
        }));
    }
}
