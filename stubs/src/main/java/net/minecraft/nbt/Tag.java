// Stand-in of Minecraft 1.21.1 (Tag): plain replacement written from the mod's calls.
package net.minecraft.nbt;

/** A value of the named binary tag tree. */
public interface Tag {
    byte TAG_END = 0, TAG_BYTE = 1, TAG_INT = 3, TAG_LONG = 4, TAG_LIST = 9, TAG_COMPOUND = 10, TAG_LONG_ARRAY = 12;

    byte getId();

    /** A deep copy (the value tags are immutable and return themselves). */
    Tag copy();
}
