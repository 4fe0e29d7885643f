package com.normebex.dynamicenvironment.compat;

import com.normebex.dynamicenvironment.DynamicEnvironment;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.PathPackResources;
import net.minecraft.server.packs.repository.Pack;
import net.minecraft.server.packs.repository.PackSource;
import net.minecraftforge.event.AddPackFindersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.common.Mod;

/**
 * Registers the bundled data packs under compat/<modid>/ for each listed mod
 * that is loaded.
 */
@Mod.EventBusSubscriber(modid = "dynamicenvironment", bus = Mod.EventBusSubscriber.Bus.MOD)
public class CompatDataPacks {
    /**
     * Each ID is both the mod checked for being loaded and the folder name under compat/ inside
     * this mod's own file.
     */
    private static final List<String> COMPAT_MODS = List.of(
            "farmersdelight",
            "croptopia",
            "swem",
            "doggytalents",
            "minecolonies"
    );

    @SubscribeEvent
    public static void onAddPackFinders(AddPackFindersEvent event) {
        // Only server data packs are added here; every other pack type returns immediately.
        if(event.getPackType() != PackType.SERVER_DATA) return;

        for(String modId : COMPAT_MODS) {
            if(!ModList.get().isLoaded(modId)) continue;
            Path folder = ModList.get().getModFileById("dynamicenvironment")
                    .getFile().findResource("compat", modId);
            // A listed mod that is loaded but has no bundled folder is logged and skipped, so the
            // other mods' packs still load.
            if(!Files.isDirectory(folder)) {
                DynamicEnvironment.LOGGER.warn("Missing compat data pack folder for {}", modId);
                continue;
            }

            // Adding the mod ID keeps each compat pack ID unique.
            String packId = "dynamicenvironment_compat_" + modId;
            Pack pack = Pack.m_245429_(
                    packId,
                    Component.m_237113_("Dynamic Environment: " + modId + " compat"),
                    true,
                    id -> new PathPackResources(id, folder, true),
                    PackType.SERVER_DATA,
                    Pack.Position.TOP,
                    PackSource.f_10528_
            );
            // A null pack is skipped without logging.
            if(pack != null) {
                event.addRepositorySource(consumer -> consumer.accept(pack));
            }
        }
    }
}
