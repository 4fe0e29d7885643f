// Stand-in of Minecraft 1.21.1 (GameType): plain replacement written from the mod's calls.
package net.minecraft.world.level;

/** A player's game mode. */
public enum GameType {
    SURVIVAL,
    CREATIVE,
    ADVENTURE,
    SPECTATOR
}
