// Stand-in of Minecraft 1.21.1 (PackLocationInfo): plain replacement written from the mod's calls.
package net.minecraft.server.packs;

import java.util.Optional;

import net.minecraft.network.chat.Component;
import net.minecraft.server.packs.repository.PackSource;

/** A pack's id, title and origin. */
public record PackLocationInfo(String id, Component title, PackSource source, Optional<?> knownPackInfo) {}
