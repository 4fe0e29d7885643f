// Stand-in of Minecraft 1.21.1 (Pack): plain replacement written from the mod's calls.
package net.minecraft.server.packs.repository;

import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import net.minecraft.network.chat.Component;
import net.minecraft.server.packs.PackLocationInfo;
import net.minecraft.server.packs.PackSelectionConfig;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.PathPackResources;

/** A pack found by a repository source: where it is, what pack.mcmeta says, and where it goes in the order. */
public class Pack {
    private static final Logger LOGGER = LoggerFactory.getLogger(Pack.class);

    public enum Position { TOP, BOTTOM }

    /** Opens a pack's files. */
    public interface ResourcesSupplier {
        PathPackResources openPrimary(PackLocationInfo location);
    }

    private final PackLocationInfo location;
    private final ResourcesSupplier resources;
    private final PackType type;
    private final PackSelectionConfig selectionConfig;
    private final Component description;
    private final int packFormat;

    private Pack(PackLocationInfo location, ResourcesSupplier resources, PackType type, PackSelectionConfig selectionConfig,
            Component description, int packFormat) {
        this.location = location;
        this.resources = resources;
        this.type = type;
        this.selectionConfig = selectionConfig;
        this.description = description;
        this.packFormat = packFormat;
    }

    /** Reads pack.mcmeta; null when the pack has none or it cannot be read. */
    public static Pack readMetaAndCreate(PackLocationInfo location, ResourcesSupplier resources, PackType type,
            PackSelectionConfig selectionConfig) {
        Path meta = resources.openPrimary(location).getRootResource("pack.mcmeta");
        if (meta == null) {
            LOGGER.warn("Pack {} has no pack.mcmeta", location.id());
            return null;
        }
        try (Reader reader = Files.newBufferedReader(meta)) {
            JsonObject pack = JsonParser.parseReader(reader).getAsJsonObject().getAsJsonObject("pack");
            int format = pack.get("pack_format").getAsInt();
            JsonElement text = pack.get("description");
            // Real Minecraft decodes the description as a full chat component, keeping
            // translations, extra parts and styles. This stub keeps only a plain string: a bare
            // string as is, an object's text field alone, or otherwise the raw JSON text.
            String description = text == null ? "" : text.isJsonPrimitive() ? text.getAsString()
                    : text.isJsonObject() && text.getAsJsonObject().has("text") ? text.getAsJsonObject().get("text").getAsString()
                    : text.toString();
            return new Pack(location, resources, type, selectionConfig, Component.literal(description), format);
        } catch (IOException | JsonParseException | IllegalStateException | NullPointerException | UnsupportedOperationException e) {
            LOGGER.warn("Cannot read pack.mcmeta of pack {}: {}", location.id(), e.toString());
            return null;
        }
    }

    public String getId() {
        return location.id();
    }

    public PackLocationInfo location() {
        return location;
    }

    public Component getTitle() {
        return location.title();
    }

    public Component getDescription() {
        return description;
    }

    public int getPackFormat() {
        return packFormat;
    }

    public PackType getType() {
        return type;
    }

    public PackSelectionConfig selectionConfig() {
        return selectionConfig;
    }

    public PathPackResources open() {
        return resources.openPrimary(location);
    }
}
