/*
 * Mod entry point: the loader constructs it with the mod event bus and container, and the
 * constructor hooks up the common-setup listener, passes the bus to the block, item, particle and
 * network registration classes, and registers the common config spec.
 */
package com.normebex.dynamicenvironment;

import com.mojang.logging.LogUtils;
import com.normebex.dynamicenvironment.block.ModBlocks;
import com.normebex.dynamicenvironment.item.ModItems;
import com.normebex.dynamicenvironment.network.ModNetwork;
import com.normebex.dynamicenvironment.particle.ModParticles;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;

import org.slf4j.Logger;

@Mod(DynamicEnvironment.MODID)
public class DynamicEnvironment {
    public static final String MODID = "dynamicenvironment";
    public static final Logger LOGGER = LogUtils.getLogger();

    public DynamicEnvironment(IEventBus modEventBus, ModContainer container) {
        modEventBus.addListener(this::commonSetup);

        ModBlocks.register(modEventBus);
        ModItems.register(modEventBus);
        ModParticles.register(modEventBus);
        ModNetwork.register(modEventBus);
        container.registerConfig(ModConfig.Type.COMMON, Config.SPEC);
    }

    private void commonSetup(FMLCommonSetupEvent event) {
        LOGGER.info("Dynamic Environment loaded");
    }
}
