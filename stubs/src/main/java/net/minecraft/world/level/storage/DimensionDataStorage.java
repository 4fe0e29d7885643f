// Stand-in of Minecraft 1.21.1 (DimensionDataStorage): plain replacement written from the mod's calls.
package net.minecraft.world.level.storage;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * A level's saved data by name. {@link #save()} writes every dirty entry through its own save and returns all saved
 * entries as one tag; {@link #load} hands such a tag to a new level, whose entries are read through the factory's
 * loader the first time they are asked for.
 */
public class DimensionDataStorage {
    private final Map<String, SavedData> cache = new HashMap<>();
    private final Map<String, CompoundTag> saved = new LinkedHashMap<>();
    /** The stand-in has no registry access to give: data is saved and loaded with a null provider. */
    private final HolderLookup.Provider registries = null;

    public <T extends SavedData> T computeIfAbsent(SavedData.Factory<T> factory, String name) {
        T data = get(factory, name);
        if (data == null) {
            data = factory.constructor().get();
            set(name, data);
        }
        return data;
    }

    @SuppressWarnings("unchecked")
    public <T extends SavedData> T get(SavedData.Factory<T> factory, String name) {
        SavedData data = cache.get(name);
        if (data == null && saved.containsKey(name)) {
            data = factory.deserializer().apply(saved.get(name), registries);
            if (data != null) cache.put(name, data);
        }
        return (T) data;
    }

    public void set(String name, SavedData data) {
        cache.put(name, data);
    }

    /** Saves the dirty data and returns every saved entry (name -> its tag). */
    public CompoundTag save() {
        cache.forEach((name, data) -> {
            if (data.isDirty()) {
                saved.put(name, data.save(new CompoundTag(), registries));
                data.setDirty(false);
            }
        });
        CompoundTag all = new CompoundTag();
        saved.forEach(all::put);
        return all;
    }

    /** Takes the entries of a tag made by {@link #save()}; each is loaded when first asked for. */
    public void load(CompoundTag tag) {
        for (String name : tag.getAllKeys()) {
            saved.put(name, tag.getCompound(name).copy());
            cache.remove(name);
        }
    }
}
