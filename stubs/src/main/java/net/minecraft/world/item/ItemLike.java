// Stand-in of Minecraft 1.21.1 (ItemLike): plain replacement written from the mod's calls.
package net.minecraft.world.item;

/** Anything that stands for an item (items themselves, and blocks through their item). */
public interface ItemLike {
    Item asItem();
}
