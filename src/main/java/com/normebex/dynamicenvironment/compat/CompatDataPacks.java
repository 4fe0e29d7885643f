/*
 * On the server-data pack-finder event, walks a fixed list of mod ids and, for each one that is
 * loaded, looks up a compat/<modId> folder inside this mod's own file. Each folder found becomes a
 * built-in pack, added to the event as its own repository source. A missing folder logs a warning
 * and is skipped, so one absent folder never stops the rest.
 */
package com.normebex.dynamicenvironment.compat;

import com.normebex.dynamicenvironment.DynamicEnvironment;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Optional;

import net.minecraft.network.chat.Component;
import net.minecraft.server.packs.PackLocationInfo;
import net.minecraft.server.packs.PackSelectionConfig;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.PathPackResources;
import net.minecraft.server.packs.repository.Pack;
import net.minecraft.server.packs.repository.PackSource;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.AddPackFindersEvent;

/**
 * Registers the bundled data packs under compat/<modid>/ for each listed mod
 * that is loaded.
 */
@EventBusSubscriber(modid = "dynamicenvironment", bus = EventBusSubscriber.Bus.MOD)
public class CompatDataPacks {
    private static final List<String> COMPAT_MODS = List.of(
            "farmersdelight",
            "croptopia",
            "swem",
            "doggytalents",
            "minecolonies"
    );

    @SubscribeEvent
    public static void onAddPackFinders(AddPackFindersEvent event) {
        // The event also fires for client resource packs, and those are ignored here.
        if(event.getPackType() != PackType.SERVER_DATA) return;

        for(String modId : COMPAT_MODS) {
            if(!ModList.get().isLoaded(modId)) continue;
            Path folder = ModList.get().getModFileById("dynamicenvironment")
                    .getFile().findResource("compat", modId);
            if(!Files.isDirectory(folder)) {
                DynamicEnvironment.LOGGER.warn("Missing compat data pack folder for {}", modId);
                continue;
            }

            // Pack ids stay unique per mod; for example, croptopia gives
            // dynamicenvironment_compat_croptopia.
            String packId = "dynamicenvironment_compat_" + modId;
            // The selection config marks the pack as required and places it on top by default, so
            // its data overrides packs below it.
            Pack pack = Pack.readMetaAndCreate(
                    new PackLocationInfo(
                            packId,
                            Component.literal("Dynamic Environment: " + modId + " compat"),
                            PackSource.BUILT_IN,
                            Optional.empty()
                    ),
                    new PathPackResources.PathResourcesSupplier(folder),
                    PackType.SERVER_DATA,
                    new PackSelectionConfig(true, Pack.Position.TOP, false)
            );
            // readMetaAndCreate returns null when the folder's pack metadata can't be read, and
            // such a folder is then skipped without a log line.
            if(pack != null) {
                event.addRepositorySource(consumer -> consumer.accept(pack));
            }
        }
    }
}
