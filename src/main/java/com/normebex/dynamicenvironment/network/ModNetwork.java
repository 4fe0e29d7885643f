/*
 * Registers two server-to-client payloads, a camera shake and a wind state, and offers helpers
 * that wrap the values in a record and send it to one player. Calling register with the mod event
 * bus defers binding until payload registration fires, when each payload's type, stream codec and
 * handler are registered under the PROTOCOL version. On arrival, each handler checks the physical
 * side and passes the record's fields on to ClientShake or ClientWind.
 */
package com.normebex.dynamicenvironment.network;

import com.normebex.dynamicenvironment.client.ClientShake;
import com.normebex.dynamicenvironment.client.ClientWind;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/** Central channel registration. All packets here are server-to-client. */
public final class ModNetwork {
    /**
     * NeoForge compares this version between client and server when the two connect, so it applies
     * to both payloads here.
     */
    private static final String PROTOCOL = "3";

    private ModNetwork() {}

    public static void register(IEventBus modEventBus) {
        // Nothing is bound yet; the payloads are registered only when the bus fires
        // RegisterPayloadHandlersEvent, so this call has to happen before that event.
        modEventBus.addListener(ModNetwork::onRegisterPayloads);
    }

    private static void onRegisterPayloads(RegisterPayloadHandlersEvent event) {
        PayloadRegistrar registrar = event.registrar(PROTOCOL);
        registrar.playToClient(ShakePacket.TYPE, ShakePacket.CODEC, (packet, context) -> ShakePacket.handle(packet, context));
        registrar.playToClient(WindPacket.TYPE, WindPacket.CODEC, (packet, context) -> WindPacket.handle(packet, context));
    }

    public static void sendShake(final ServerPlayer player, final float intensity, final int durationTicks) {
        // Reaches only the given player; intensity and duration are sent as given, with no range
        // check here.
        PacketDistributor.sendToPlayer(player, new ShakePacket(intensity, durationTicks));
    }

    public static void sendWind(final ServerPlayer player, final float pushX, final float pushZ, final boolean blizzard) {
        PacketDistributor.sendToPlayer(player, new WindPacket(pushX, pushZ, blizzard));
    }

    /** Camera shake for the receiving player. */
    public record ShakePacket(float intensity, int durationTicks) implements CustomPacketPayload {
        static final Type<ShakePacket> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("dynamicenvironment", "shake"));
        /**
         * Writes a 4-byte float, then a VarInt; a 20-tick duration fits in one VarInt byte, so
         * that packet body is 5 bytes.
         */
        static final StreamCodec<ByteBuf, ShakePacket> CODEC = StreamCodec.composite(
                ByteBufCodecs.FLOAT, ShakePacket::intensity,
                ByteBufCodecs.VAR_INT, ShakePacket::durationTicks,
                ShakePacket::new);

        @Override
        public Type<ShakePacket> type() { return TYPE; }

        static void handle(ShakePacket packet, IPayloadContext context) {
            // The call to ClientShake is made only when the running distribution is the client.
            if (FMLEnvironment.dist == Dist.CLIENT) ClientShake.start(packet.intensity, packet.durationTicks);
        }
    }

    /** Smoke push at the receiving player, together with whether a blizzard is blowing. */
    public record WindPacket(float pushX, float pushZ, boolean blizzard) implements CustomPacketPayload {
        static final Type<WindPacket> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("dynamicenvironment", "wind"));
        /**
         * Two 4-byte floats and a 1-byte boolean, 9 bytes in all, in the record's component order.
         */
        static final StreamCodec<ByteBuf, WindPacket> CODEC = StreamCodec.composite(
                ByteBufCodecs.FLOAT, WindPacket::pushX,
                ByteBufCodecs.FLOAT, WindPacket::pushZ,
                ByteBufCodecs.BOOL, WindPacket::blizzard,
                WindPacket::new);

        @Override
        public Type<WindPacket> type() { return TYPE; }

        static void handle(WindPacket packet, IPayloadContext context) {
            // Push and blizzard flag reach ClientWind.set exactly as received, with no clamping on
            // this side.
            if (FMLEnvironment.dist == Dist.CLIENT) ClientWind.set(packet.pushX, packet.pushZ, packet.blizzard);
        }
    }
}
