// Stand-in of Minecraft 1.21.1 (NumericTag): plain replacement written from the mod's calls.
package net.minecraft.nbt;

public interface NumericTag extends Tag {
    Number getAsNumber();
}
