// Stand-in for Minecraft's NbtIo: the binary NBT format. Big-endian, a root compound with a name,
// tag ids 0..12, names and strings in modified UTF-8; "compressed" means gzip.
package net.minecraft.nbt;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public final class NbtIo {

    public static CompoundTag readCompressed(Path file, NbtAccounter accounter) throws IOException {
        try (InputStream in = Files.newInputStream(file)) {
            return readCompressed(in, accounter);
        }
    }

    public static CompoundTag readCompressed(InputStream in, NbtAccounter accounter) throws IOException {
        return read(new DataInputStream(new BufferedInputStream(new GZIPInputStream(in))), accounter);
    }

    public static void writeCompressed(CompoundTag tag, Path file) throws IOException {
        try (OutputStream out = Files.newOutputStream(file)) {
            writeCompressed(tag, out);
        }
    }

    public static void writeCompressed(CompoundTag tag, OutputStream out) throws IOException {
        DataOutputStream data = new DataOutputStream(new BufferedOutputStream(new GZIPOutputStream(out)));
        write(tag, data);
        data.close();
    }

    /** reads an uncompressed root: id 10, a name (ignored), then the compound */
    public static CompoundTag read(DataInput in, NbtAccounter accounter) throws IOException {
        byte id = in.readByte();
        if (id != Tag.TAG_COMPOUND) throw new IOException("Root tag must be a compound, not type " + id);
        in.readUTF();
        // A fault inside the payload reaches the caller as the plain IOException, unlike
        // Minecraft, which wraps it in a ReportedNbtException carrying a crash report.
        return (CompoundTag) readPayload(id, in, accounter);
    }

    /** writes an uncompressed root with the empty name */
    public static void write(CompoundTag tag, DataOutput out) throws IOException {
        out.writeByte(Tag.TAG_COMPOUND);
        out.writeUTF("");
        writePayload(tag, out);
    }

    private static int length(DataInput in, NbtAccounter accounter, int elementBytes) throws IOException {
        int n = in.readInt();
        if (n < 0) throw new IOException("Negative NBT length " + n);
        accounter.accountBytes(24L + (long) n * elementBytes);
        return n;
    }

    private static Tag readPayload(byte id, DataInput in, NbtAccounter accounter) throws IOException {
        switch (id) {
            case Tag.TAG_BYTE: accounter.accountBytes(9); return new ByteTag(in.readByte());
            case Tag.TAG_SHORT: accounter.accountBytes(10); return new ShortTag(in.readShort());
            case Tag.TAG_INT: accounter.accountBytes(12); return new IntTag(in.readInt());
            case Tag.TAG_LONG: accounter.accountBytes(16); return new LongTag(in.readLong());
            case Tag.TAG_FLOAT: accounter.accountBytes(12); return new FloatTag(in.readFloat());
            case Tag.TAG_DOUBLE: accounter.accountBytes(16); return new DoubleTag(in.readDouble());
            case Tag.TAG_STRING: {
                String s = in.readUTF();
                accounter.accountBytes(36L + 2L * s.length());
                return new StringTag(s);
            }
            case Tag.TAG_BYTE_ARRAY: {
                byte[] a = new byte[length(in, accounter, 1)];
                in.readFully(a);
                return new ByteArrayTag(a);
            }
            case Tag.TAG_INT_ARRAY: {
                int[] a = new int[length(in, accounter, 4)];
                for (int i = 0; i < a.length; i++) a[i] = in.readInt();
                return new IntArrayTag(a);
            }
            case Tag.TAG_LONG_ARRAY: {
                long[] a = new long[length(in, accounter, 8)];
                for (int i = 0; i < a.length; i++) a[i] = in.readLong();
                return new LongArrayTag(a);
            }
            case Tag.TAG_LIST: {
                accounter.pushDepth();
                byte type = in.readByte();
                int n = length(in, accounter, 4);
                if (type == Tag.TAG_END && n > 0) throw new IOException("List of end tags");
                List<Tag> list = new ArrayList<>(Math.min(n, 4096));
                for (int i = 0; i < n; i++) list.add(unwrap(readPayload(type, in, accounter)));
                accounter.popDepth();
                return new ListTag(list);
            }
            case Tag.TAG_COMPOUND: {
                accounter.pushDepth();
                accounter.accountBytes(48);
                CompoundTag c = new CompoundTag();
                for (byte t; (t = in.readByte()) != Tag.TAG_END; ) {
                    String key = in.readUTF();
                    accounter.accountBytes(36L + 2L * key.length());
                    c.put(key, readPayload(t, in, accounter));
                }
                accounter.popDepth();
                return c;
            }
            default: throw new IOException("Unknown NBT tag type " + id);
        }
    }

    /** a mixed list is written as compounds holding each element under the empty name */
    private static Tag unwrap(Tag t) {
        return t instanceof CompoundTag c && c.size() == 1 && c.get("") instanceof Tag v ? v : t;
    }

    private static void writePayload(Tag tag, DataOutput out) throws IOException {
        switch (tag) {
            case EndTag e -> { }
            case ByteTag t -> out.writeByte(t.value());
            case ShortTag t -> out.writeShort(t.value());
            case IntTag t -> out.writeInt(t.value());
            case LongTag t -> out.writeLong(t.value());
            case FloatTag t -> out.writeFloat(t.value());
            case DoubleTag t -> out.writeDouble(t.value());
            case StringTag t -> out.writeUTF(t.value());
            case ByteArrayTag t -> { out.writeInt(t.value().length); out.write(t.value()); }
            case IntArrayTag t -> { out.writeInt(t.value().length); for (int v : t.value()) out.writeInt(v); }
            case LongArrayTag t -> { out.writeInt(t.value().length); for (long v : t.value()) out.writeLong(v); }
            case ListTag t -> {
                byte type = t.isEmpty() ? Tag.TAG_END : t.getFirst().getId();
                boolean mixed = false;
                for (Tag e : t) mixed |= e.getId() != type;
                out.writeByte(mixed ? Tag.TAG_COMPOUND : type);
                out.writeInt(t.size());
                for (Tag e : t) writePayload(mixed ? wrap(e) : e, out);
            }
            case CompoundTag t -> {
                for (String key : t.keySet()) {
                    Tag v = t.get(key);
                    if (v.getId() == Tag.TAG_END) continue;
                    out.writeByte(v.getId());
                    out.writeUTF(key);
                    writePayload(v, out);
                }
                out.writeByte(Tag.TAG_END);
            }
            default -> throw new IOException("Unknown tag " + tag.getClass().getName());
        }
    }

    private static CompoundTag wrap(Tag t) {
        if (t instanceof CompoundTag c && !(c.size() == 1 && c.contains(""))) return c;
        CompoundTag c = new CompoundTag();
        c.put("", t);
        return c;
    }
}
