// Stand-in of NeoForge 21.1 (IPayloadContext): plain replacement written from the mod's calls.
package net.neoforged.neoforge.network.handling;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** What a payload handler is told about the delivery. */
public interface IPayloadContext {
    /** The payload type being handled. */
    CustomPacketPayload.Type<?> type();
}
