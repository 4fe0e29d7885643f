// Stand-in of Minecraft 1.21.1 (HolderLookup): plain replacement written from the mod's calls.
package net.minecraft.core;

public interface HolderLookup<T> {
    /** Access to the registries, handed to SavedData load/save (the stand-in's registries are static, so it carries nothing). */
    interface Provider {}
}
