// Stand-in of Minecraft 1.21.1 (SectionPos): plain replacement written from the mod's calls.
package net.minecraft.core;

public final class SectionPos {
    private SectionPos() {}

    public static int blockToSectionCoord(int block) { return block >> 4; }
}
