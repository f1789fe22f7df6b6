// Stand-in for Minecraft's RegistryFriendlyByteBuf: a growable byte buffer with the game's wire
// encodings (VarInt, VarLong, length-prefixed UTF-8, BlockPos packed into a long, enums as ordinals).
// Reading past the written bytes throws IndexOutOfBoundsException; limits are checked both ways.
package net.minecraft.network;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

/**
 * Carries no RegistryAccess and wraps no netty ByteBuf, unlike Minecraft's class, which extends
 * FriendlyByteBuf and gives its registries through registryAccess().
 */
public class RegistryFriendlyByteBuf {

    private byte[] data;
    private int readerIndex;
    private int writerIndex;

    /** an empty buffer to write into */
    public RegistryFriendlyByteBuf() {
        data = new byte[64];
    }

    /** a buffer to read the given bytes from */
    public RegistryFriendlyByteBuf(byte[] bytes) {
        data = bytes.clone();
        writerIndex = bytes.length;
    }

    /** everything written so far */
    public byte[] toByteArray() {
        return Arrays.copyOf(data, writerIndex);
    }

    public int readableBytes() {
        return writerIndex - readerIndex;
    }

    public RegistryFriendlyByteBuf skipBytes(int n) {
        check(n);
        readerIndex += n;
        return this;
    }

    private void check(int n) {
        if (n < 0 || n > readableBytes()) {
            throw new IndexOutOfBoundsException("need " + n + " bytes, " + readableBytes() + " readable");
        }
    }

    private RegistryFriendlyByteBuf writeByte(int b) {
        if (writerIndex == data.length) data = Arrays.copyOf(data, data.length * 2);
        data[writerIndex++] = (byte) b;
        return this;
    }

    private byte readByte() {
        check(1);
        return data[readerIndex++];
    }

    private RegistryFriendlyByteBuf writeBytes(byte[] bytes) {
        for (byte b : bytes) writeByte(b);
        return this;
    }

    private byte[] readBytes(int n) {
        check(n);
        byte[] out = Arrays.copyOfRange(data, readerIndex, readerIndex + n);
        readerIndex += n;
        return out;
    }

    public RegistryFriendlyByteBuf writeBoolean(boolean v) {
        return writeByte(v ? 1 : 0);
    }

    public boolean readBoolean() {
        return readByte() != 0;
    }

    /** big-endian, like every fixed-size number on the wire */
    private void writeFixed(long v, int bytes) {
        for (int i = bytes - 1; i >= 0; i--) writeByte((int) (v >>> (8 * i)));
    }

    private long readFixed(int bytes) {
        long v = 0;
        for (int i = 0; i < bytes; i++) v = (v << 8) | (readByte() & 0xFF);
        return v;
    }

    public RegistryFriendlyByteBuf writeLong(long v) {
        writeFixed(v, 8);
        return this;
    }

    public long readLong() {
        return readFixed(8);
    }

    public RegistryFriendlyByteBuf writeFloat(float v) {
        writeFixed(Float.floatToIntBits(v), 4);
        return this;
    }

    public float readFloat() {
        return Float.intBitsToFloat((int) readFixed(4));
    }

    /** 7 bits per byte, lowest first, the high bit saying another byte follows; at most 5 bytes */
    public RegistryFriendlyByteBuf writeVarInt(int v) {
        while ((v & ~0x7F) != 0) {
            writeByte((v & 0x7F) | 0x80);
            v >>>= 7;
        }
        return writeByte(v);
    }

    public int readVarInt() {
        int v = 0;
        for (int shift = 0; ; shift += 7) {
            if (shift >= 35) throw new IllegalArgumentException("VarInt too big");
            byte b = readByte();
            v |= (b & 0x7F) << shift;
            if ((b & 0x80) == 0) return v;
        }
    }

    /** as writeVarInt, for longs: at most 10 bytes */
    public RegistryFriendlyByteBuf writeVarLong(long v) {
        while ((v & ~0x7FL) != 0) {
            writeByte((int) (v & 0x7F) | 0x80);
            v >>>= 7;
        }
        return writeByte((int) v);
    }

    public long readVarLong() {
        long v = 0;
        for (int shift = 0; ; shift += 7) {
            if (shift >= 70) throw new IllegalArgumentException("VarLong too big");
            byte b = readByte();
            v |= (long) (b & 0x7F) << shift;
            if ((b & 0x80) == 0) return v;
        }
    }

    /** the UTF-8 byte count as a VarInt, then the bytes; maxLength counts chars */
    public RegistryFriendlyByteBuf writeUtf(String s, int maxLength) {
        // Limit breaches throw IllegalArgumentException here, where Minecraft's buffer throws
        // netty's EncoderException.
        if (s.length() > maxLength) {
            throw new IllegalArgumentException("String too big (was " + s.length() + " characters, max " + maxLength + ")");
        }
        byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
        if (bytes.length > maxLength * 3) {
            throw new IllegalArgumentException("String too big (was " + bytes.length + " bytes encoded, max " + maxLength * 3 + ")");
        }
        writeVarInt(bytes.length);
        return writeBytes(bytes);
    }

    public String readUtf(int maxLength) {
        int n = readVarInt();
        // Decoding limits throw IllegalArgumentException here, where Minecraft's buffer throws
        // netty's DecoderException.
        if (n > maxLength * 3) {
            throw new IllegalArgumentException("The received encoded string buffer length is longer than maximum allowed (" + n + " > " + maxLength * 3 + ")");
        }
        if (n < 0) throw new IllegalArgumentException("The received encoded string buffer length is less than zero");
        String s = new String(readBytes(n), StandardCharsets.UTF_8);
        if (s.length() > maxLength) {
            throw new IllegalArgumentException("The received string length is longer than maximum allowed (" + s.length() + " > " + maxLength + ")");
        }
        return s;
    }

    /** the length as a VarInt, then the bytes */
    public RegistryFriendlyByteBuf writeByteArray(byte[] bytes) {
        writeVarInt(bytes.length);
        return writeBytes(bytes);
    }

    public byte[] readByteArray(int maxLength) {
        int n = readVarInt();
        // As in readUtf, the bound throws IllegalArgumentException, not the DecoderException that
        // Minecraft's buffer throws.
        if (n < 0 || n > maxLength) {
            throw new IllegalArgumentException("ByteArray with size " + n + " is bigger than allowed " + maxLength);
        }
        return readBytes(n);
    }

    public RegistryFriendlyByteBuf writeEnum(Enum<?> value) {
        return writeVarInt(value.ordinal());
    }

    public <T extends Enum<T>> T readEnum(Class<T> type) {
        return type.getEnumConstants()[readVarInt()];
    }

    /** the position packed into one long, as the game packs it */
    public RegistryFriendlyByteBuf writeBlockPos(BlockPos pos) {
        return writeLong(pos.asLong());
    }

    public BlockPos readBlockPos() {
        return BlockPos.of(readLong());
    }

    /** the key's identifier, as a string */
    public RegistryFriendlyByteBuf writeResourceKey(ResourceKey<?> key) {
        return writeUtf(key.identifier().toString(), 32767);
    }

    public <T> ResourceKey<T> readResourceKey(ResourceKey<? extends Registry<T>> registry) {
        String s = readUtf(32767);
        Identifier id = Identifier.tryParse(s);
        if (id == null) throw new IllegalArgumentException("Not an identifier: " + s);
        return ResourceKey.create(registry, id);
    }
}
