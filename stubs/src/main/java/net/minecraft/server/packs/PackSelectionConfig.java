// Stand-in of Minecraft 1.21.1 (PackSelectionConfig): plain replacement written from the mod's calls.
package net.minecraft.server.packs;

import net.minecraft.server.packs.repository.Pack;

/** Whether a pack is always on, and where it sits in the pack order. */
public record PackSelectionConfig(boolean required, Pack.Position position, boolean fixedPosition) {}
