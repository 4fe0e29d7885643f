// Stand-in of NeoForge 21.1 (PayloadRegistrar): plain replacement written from the mod's calls.
package net.neoforged.neoforge.network.registration;

import java.util.HashMap;
import java.util.Map;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

/** Records each payload type's codec and handler in one table shared by the whole run. */
public class PayloadRegistrar {
    public record Entry<T extends CustomPacketPayload>(String version, CustomPacketPayload.Type<T> type,
            StreamCodec<? super ByteBuf, T> codec, IPayloadHandler<T> handler) {}

    private static final Map<ResourceLocation, Entry<?>> TO_CLIENT = new HashMap<>();

    private final String version;

    public PayloadRegistrar(String version) {
        this.version = version;
    }

    public <T extends CustomPacketPayload> PayloadRegistrar playToClient(CustomPacketPayload.Type<T> type,
            StreamCodec<? super ByteBuf, T> codec, IPayloadHandler<T> handler) {
        if (TO_CLIENT.containsKey(type.id())) throw new IllegalStateException("Payload " + type.id() + " registered twice");
        TO_CLIENT.put(type.id(), new Entry<>(version, type, codec, handler));
        return this;
    }

    /** The server-to-client registration for {@code id}, or null. */
    public static Entry<?> toClient(ResourceLocation id) {
        return TO_CLIENT.get(id);
    }
}
