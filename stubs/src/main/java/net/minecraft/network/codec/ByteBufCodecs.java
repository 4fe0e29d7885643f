// Stand-in of Minecraft 1.21.1 (ByteBufCodecs): plain replacement written from the mod's calls.
package net.minecraft.network.codec;

import io.netty.buffer.ByteBuf;

/**
 * Only bool, float and var-int codecs are here; Minecraft's class has many more.
 */
public final class ByteBufCodecs {
    private ByteBufCodecs() {}

    public static final StreamCodec<ByteBuf, Boolean> BOOL = new StreamCodec<>() {
        @Override
        public Boolean decode(ByteBuf buffer) {
            return buffer.readBoolean();
        }

        @Override
        public void encode(ByteBuf buffer, Boolean value) {
            buffer.writeBoolean(value);
        }
    };

    public static final StreamCodec<ByteBuf, Float> FLOAT = new StreamCodec<>() {
        @Override
        public Float decode(ByteBuf buffer) {
            return buffer.readFloat();
        }

        @Override
        public void encode(ByteBuf buffer, Float value) {
            buffer.writeFloat(value);
        }
    };

    /** An int in 1-5 bytes: 7 bits per byte, low bits first, the top bit set while more bytes follow. */
    public static final StreamCodec<ByteBuf, Integer> VAR_INT = new StreamCodec<>() {
        @Override
        public Integer decode(ByteBuf buffer) {
            int result = 0;
            for (int shift = 0; shift < 35; shift += 7) {
                byte b = buffer.readByte();
                result |= (b & 0x7F) << shift;
                if ((b & 0x80) == 0) return result;
            }
            // Minecraft's var-int reader throws a plain RuntimeException here, not an
            // IllegalArgumentException.
            throw new IllegalArgumentException("VarInt longer than 5 bytes");
        }

        @Override
        public void encode(ByteBuf buffer, Integer value) {
            int v = value;
            while ((v & ~0x7F) != 0) {
                buffer.writeByte((v & 0x7F) | 0x80);
                v >>>= 7;
            }
            buffer.writeByte(v);
        }
    };
}
