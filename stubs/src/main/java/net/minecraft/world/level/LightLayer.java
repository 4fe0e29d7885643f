// Stand-in of Minecraft 1.21.1 (LightLayer): plain replacement written from the mod's calls.
package net.minecraft.world.level;

public enum LightLayer {
    SKY,
    BLOCK
}
