// Plain stand-in for Minecraft 1.21.1: only what model_injuries calls.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufInputStream;
import io.netty.buffer.ByteBufOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.Tag;

/**
 * Reads and writes payload fields on a Netty buffer: var-ints, UTF-8 strings with a length
 * prefix, and NBT tags.
 */
public class RegistryFriendlyByteBuf {
    private final ByteBuf source;
    private final RegistryAccess registryAccess;

    public RegistryFriendlyByteBuf(ByteBuf source, RegistryAccess registryAccess) {
        this.source = source;
        this.registryAccess = registryAccess;
    }

    public RegistryFriendlyByteBuf writeVarInt(int value) {
        while ((value & ~0x7F) != 0) {
            source.writeByte(value & 0x7F | 0x80);
            value >>>= 7;
        }
        source.writeByte(value);
        return this;
    }

    public int readVarInt() {
        int value = 0;
        for (int shift = 0; ; shift += 7) {
            if (shift >= 35) throw new IllegalStateException("VarInt too big");
            byte b = source.readByte();
            value |= (b & 0x7F) << shift;
            if ((b & 0x80) == 0) return value;
        }
    }

    public RegistryFriendlyByteBuf writeFloat(float value) {
        source.writeFloat(value);
        return this;
    }

    public float readFloat() { return source.readFloat(); }

    public RegistryFriendlyByteBuf writeBoolean(boolean value) {
        source.writeBoolean(value);
        return this;
    }

    public boolean readBoolean() { return source.readBoolean(); }

    /** Writes the UTF-8 byte count as a var-int, then the bytes; fails on more than maxLength characters. */
    public RegistryFriendlyByteBuf writeUtf(String text, int maxLength) {
        // Throws IllegalArgumentException and checks only the character count; Minecraft throws
        // EncoderException and also rejects more than three encoded bytes per allowed character.
        if (text.length() > maxLength)
            throw new IllegalArgumentException("String too big (was " + text.length() + " characters, max " + maxLength + ")");
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        writeVarInt(bytes.length);
        source.writeBytes(bytes);
        return this;
    }

    public String readUtf(int maxLength) {
        int size = readVarInt();
        // These failures are IllegalStateException here, where Minecraft throws DecoderException.
        if (size < 0 || size > maxLength * 3)
            throw new IllegalStateException("The received encoded string buffer length is wrong (" + size + " bytes, max " + maxLength * 3 + ")");
        if (size > source.readableBytes())
            throw new IllegalStateException("Not enough bytes in buffer, expected " + size + ", but got " + source.readableBytes());
        String text = source.readCharSequence(size, StandardCharsets.UTF_8).toString();
        if (text.length() > maxLength)
            throw new IllegalStateException("The received string length is longer than maximum allowed (" + text.length() + " > " + maxLength + ")");
        return text;
    }

    /** Writes the tag's type number and payload; a null tag is written as type 0. */
    public RegistryFriendlyByteBuf writeNbt(Tag tag) {
        try {
            if (tag == null) {
                source.writeByte(0);
            } else {
                ByteBufOutputStream out = new ByteBufOutputStream(source);
                out.writeByte(tag.getId());
                tag.write(out);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return this;
    }

    public CompoundTag readNbt() {
        try {
            // No size limit applies here, and failures become UncheckedIOException; Minecraft
            // bounds the read with an NbtAccounter and throws DecoderException.
            return NbtIo.read(new ByteBufInputStream(source));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public boolean release() { return source.release(); }
}
