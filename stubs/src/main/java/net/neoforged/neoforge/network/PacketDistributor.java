// Stand-in of NeoForge 21.1 (PacketDistributor): plain replacement written from the mod's calls.
package net.neoforged.neoforge.network;

import java.util.function.Consumer;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/**
 * Sends a payload to a player's client: it goes through the registered codec into a byte buffer,
 * a fresh copy is read back out, the registered handler runs on it and the host's listener sees it.
 */
public final class PacketDistributor {
    private static Consumer<CustomPacketPayload> listener = payload -> {};

    private PacketDistributor() {}

    /** Host: told about every payload a client received (after its handler ran). */
    public static void setListener(Consumer<CustomPacketPayload> newListener) {
        listener = newListener == null ? payload -> {} : newListener;
    }

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload) {
        CustomPacketPayload received = deliver(PayloadRegistrar.toClient(payload.type().id()), payload);
        listener.accept(received);
    }

    private static <T extends CustomPacketPayload> T deliver(PayloadRegistrar.Entry<T> entry, CustomPacketPayload payload) {
        if (entry == null) throw new IllegalStateException("No payload registered for " + payload.type().id());
        ByteBuf buf = Unpooled.buffer();
        try {
            entry.codec().encode(buf, cast(entry, payload));
            T decoded = entry.codec().decode(buf);
            if (buf.isReadable()) {
                throw new IllegalStateException(buf.readableBytes() + " bytes left after reading " + payload.type().id());
            }
            IPayloadContext context = entry::type;
            entry.handler().handle(decoded, context);
            return decoded;
        } finally {
            buf.release();
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends CustomPacketPayload> T cast(PayloadRegistrar.Entry<T> entry, CustomPacketPayload payload) {
        return (T) payload;
    }
}
