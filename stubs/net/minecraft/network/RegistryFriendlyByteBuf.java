// Stand-in for Minecraft's packet buffer: a growable byte buffer with VarInt and length-checked UTF-8 strings.
package net.minecraft.network;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

public class RegistryFriendlyByteBuf {
    private final ByteArrayOutputStream written = new ByteArrayOutputStream();
    private byte[] readable = new byte[0];
    private int readIndex;

    public void writeByte(int value) {
        written.write(value);
    }

    public byte readByte() {
        if (readIndex >= readable.length) {
            readable = written.toByteArray();
        }
        if (readIndex >= readable.length) throw new IndexOutOfBoundsException("No bytes left to read");
        return readable[readIndex++];
    }

    public void writeVarInt(int value) {
        while ((value & ~0x7F) != 0) {
            writeByte((value & 0x7F) | 0x80);
            value >>>= 7;
        }
        writeByte(value);
    }

    public int readVarInt() {
        int value = 0;
        for (int shift = 0; shift < 35; shift += 7) {
            byte next = readByte();
            value |= (next & 0x7F) << shift;
            if ((next & 0x80) == 0) return value;
        }
        throw new IllegalStateException("VarInt too big");
    }

    public void writeUtf(String text, int maxLength) {
        // Only the character count is checked. Minecraft also rejects text over three UTF-8 bytes
        // per allowed character and throws EncoderException.
        if (text.length() > maxLength) throw new IllegalArgumentException("String too big (was " + text.length() + " characters, max " + maxLength + ")");
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        writeVarInt(bytes.length);
        written.writeBytes(bytes);
    }

    /**
     * Input that is too long throws IllegalStateException here, but DecoderException in Minecraft.
     */
    public String readUtf(int maxLength) {
        int size = readVarInt();
        if (size > maxLength * 3) throw new IllegalStateException("String too big");
        byte[] bytes = new byte[size];
        for (int i = 0; i < size; i++) bytes[i] = readByte();
        String text = new String(bytes, StandardCharsets.UTF_8);
        if (text.length() > maxLength) throw new IllegalStateException("String too big");
        return text;
    }
}
