// Stand-in of Minecraft 1.21.1 (Registry): plain replacement written from the mod's calls.
package net.minecraft.core;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

/** A registry of values by id, with its tags (filled by TagLoader). */
public class Registry<T> implements Iterable<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<ResourceLocation, T> byId = new LinkedHashMap<>();
    private final Map<T, ResourceLocation> byValue = new IdentityHashMap<>();
    private Map<TagKey<T>, Set<T>> tags = Map.of();

    public Registry(ResourceKey<? extends Registry<T>> key) { this.key = key; }

    public ResourceKey<? extends Registry<T>> key() { return key; }

    /**
     * Minecraft freezes its built-in registries after bootstrap and rejects later registrations.
     * This stub has no frozen state, so register keeps working at any time.
     */
    public synchronized T register(ResourceLocation id, T value) {
        if (byId.containsKey(id)) throw new IllegalStateException("Duplicate id " + id + " in registry " + key.location());
        if (byValue.containsKey(value)) throw new IllegalStateException("Value registered twice in " + key.location() + ": " + id + " and " + byValue.get(value));
        byId.put(id, value);
        byValue.put(value, id);
        return value;
    }

    public T get(ResourceLocation id) { return id == null ? null : byId.get(id); }
    public ResourceLocation getKey(T value) { return byValue.get(value); }
    public boolean containsKey(ResourceLocation id) { return id != null && byId.containsKey(id); }
    public Set<ResourceLocation> keySet() { return Collections.unmodifiableSet(byId.keySet()); }
    /**
     * Builds a new Reference on every call, even for a value that was never registered. Minecraft
     * instead returns the one stored reference, or a direct holder for an unregistered value.
     */
    public Holder<T> wrapAsHolder(T value) { return new Holder.Reference<>(this, value); }

    public boolean isInTag(TagKey<T> tag, T value) { return getTag(tag).contains(value); }
    public Set<T> getTag(TagKey<T> tag) { return tags.getOrDefault(tag, Set.of()); }

    public synchronized void setTags(Map<TagKey<T>, Set<T>> newTags) {
        Map<TagKey<T>, Set<T>> copy = new LinkedHashMap<>();
        newTags.forEach((tag, values) -> {
            copy.put(tag, Collections.unmodifiableSet(new LinkedHashSet<>(values)));
        });
        tags = copy;
    }

    @Override public Iterator<T> iterator() { return Collections.unmodifiableCollection(byId.values()).iterator(); }
    @Override public String toString() { return "Registry[" + key.location() + "]"; }
}
