// Stand-in of Minecraft 1.21.1 (Holder): plain replacement written from the mod's calls.
package net.minecraft.core;

import net.minecraft.tags.TagKey;

public interface Holder<T> {
    T value();

    /** True when the value is in the tag of the registry this holder came from; a direct holder is in no tag. */
    boolean is(TagKey<T> tag);

    static <T> Holder<T> direct(T value) { return new Direct<>(value); }

    record Direct<T>(T value) implements Holder<T> {
        @Override public boolean is(TagKey<T> tag) { return false; }
    }

    /** A holder bound to a registry: tag questions are asked of the registry when they are asked. */
    record Reference<T>(Registry<T> registry, T value) implements Holder<T> {
        @Override public boolean is(TagKey<T> tag) { return registry.isInTag(tag, value); }
        @Override public String toString() { return "Reference{" + registry.getKey(value) + "}"; }
    }
}
