// Stand-in of Minecraft 1.21.1 (LiquidBlockContainer): plain replacement written from the mod's calls.
package net.minecraft.world.level.block;

/** A block that holds a liquid inside itself (so liquid neither flows into nor washes it away). */
public interface LiquidBlockContainer {
}
