// Stand-in of Minecraft 1.21.1 (Abilities): plain replacement written from the mod's calls.
package net.minecraft.world.entity.player;

/** What a player may do, set from the game mode. */
public class Abilities {
    public boolean invulnerable;
    public boolean flying;
    public boolean mayfly;
    public boolean instabuild;
    public boolean mayBuild = true;
}
