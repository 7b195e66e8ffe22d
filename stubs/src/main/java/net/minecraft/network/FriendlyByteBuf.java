/* Stand-in for Minecraft's FriendlyByteBuf, written from the mod's calls. */
package net.minecraft.network;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import io.netty.buffer.ByteBuf;

/** A netty buffer with the game's encodings: var-ints, strings, UUIDs. */
public class FriendlyByteBuf {
    private final ByteBuf buf;

    public FriendlyByteBuf(ByteBuf buf) { this.buf = buf; }

    public void writeBoolean(boolean v) { buf.writeBoolean(v); }

    public boolean readBoolean() { return buf.readBoolean(); }

    public void writeDouble(double v) { buf.writeDouble(v); }

    public double readDouble() { return buf.readDouble(); }

    public void writeFloat(float v) { buf.writeFloat(v); }

    public float readFloat() { return buf.readFloat(); }

    // writeVarLong: 7 bits per byte, high bit = more follows
    public FriendlyByteBuf m_130103_(long v) {
        while ((v & ~0x7FL) != 0) { buf.writeByte((int) (v & 0x7F) | 0x80); v >>>= 7; }
        buf.writeByte((int) v);
        return this;
    }

    // readVarLong
    public long m_130258_() {
        long v = 0;
        for (int shift = 0; ; shift += 7) {
            if (shift >= 70) throw new RuntimeException("VarLong too big");
            byte b = buf.readByte();
            v |= (long) (b & 0x7F) << shift;
            if ((b & 0x80) == 0) return v;
        }
    }

    // writeVarInt
    public FriendlyByteBuf m_130130_(int v) { return m_130103_(v & 0xFFFFFFFFL); }

    // readVarInt
    public int m_130242_() { return (int) m_130258_(); }

    // writeUUID
    public FriendlyByteBuf m_130077_(UUID id) {
        buf.writeLong(id.getMostSignificantBits());
        buf.writeLong(id.getLeastSignificantBits());
        return this;
    }

    // readUUID
    public UUID m_130259_() { return new UUID(buf.readLong(), buf.readLong()); }

    // writeUtf: var-int byte length, then UTF-8 bytes
    public FriendlyByteBuf m_130070_(String s) {
        // Unlike Minecraft's writeUtf and readUtf, which throw on strings longer than 32767
        // characters, these stub versions check no length limit.
        byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
        m_130130_(bytes.length);
        buf.writeBytes(bytes);
        return this;
    }

    // readUtf
    public String m_130277_() {
        byte[] bytes = new byte[m_130242_()];
        buf.readBytes(bytes);
        return new String(bytes, StandardCharsets.UTF_8);
    }
}
