// Stand-in of Minecraft 1.21.1 (FogType): plain replacement written from the mod's calls.
package net.minecraft.world.level.material;

/** What the camera is inside, which picks the kind of fog drawn. */
public enum FogType {
    LAVA, WATER, POWDER_SNOW, NONE
}
