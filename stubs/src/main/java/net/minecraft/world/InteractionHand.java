// Stand-in of Minecraft 1.21.1 (InteractionHand): plain replacement written from the mod's calls.
package net.minecraft.world;

public enum InteractionHand { MAIN_HAND }
