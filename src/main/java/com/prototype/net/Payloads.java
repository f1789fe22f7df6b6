/*
 * Defines the custom play packets that the mod's client and server exchange. Each one is a record
 * carrying its own payload type and a stream codec that writes its fields in a fixed order and
 * reads them back in the same order. Every decoder reads the fields it knows and then discards any
 * remaining bytes, so a sender may append new trailing fields without breaking an older reader.
 * List-valued payloads bound their length: encoders truncate with a subList view, while decoders
 * either clamp the count or throw when it is out of range. register() binds each type to its codec
 * in the direction it travels, and it has to run before any of these packets is sent or received.
 */
package com.prototype.net;

import com.prototype.Prototype;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;

import org.jspecify.annotations.Nullable;

/**
 * Networking payloads: the play packets exchanged between client and server, with their codecs
 * and registration.
 */
public final class Payloads {

    /**
     * Wire-format version number, the kind of value Hello and Welcome carry in their protocol
     * fields. Appended trailing fields are absorbed by skipRest, but reordering or retyping an
     * existing field changes the layout that both peers must agree on.
     */
    public static final int PROTOCOL = 7;

    /**
     * Only static members and nested types live here, so instances are not needed.
     */
    private Payloads() {}

    /**
     * Builds a payload type whose id comes from Prototype.id(path), with the generic parameter
     * inferred from the field it is assigned to. Paths must differ between payloads registered in
     * the same direction, because the type id is what selects the codec.
     */
    private static <T extends CustomPacketPayload> CustomPacketPayload.Type<T> typeOf(String path) {
        return new CustomPacketPayload.Type<>(Prototype.id(path));
    }

    /** Skip any trailing bytes this reader doesn't know about. */
    private static void skipRest(RegistryFriendlyByteBuf buf) {
        // Moves the reader index to the end of the readable region. Every decoder below calls this
        // after its last known field, so fields that a newer sender appended are consumed and
        // dropped instead of being left unread in the buffer.
        buf.skipBytes(buf.readableBytes());
    }

    /** Client -> server: the client's protocol and mod version. */
    public record Hello(int protocol, String modVersion) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<Hello> TYPE = typeOf("hello");
        /**
         * The protocol is written as a VarInt, followed by a string of at most 64 characters. The
         * library's writeUtf and readUtf throw when a string exceeds that limit, so a longer mod
         * version fails to encode or decode instead of being cut.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, Hello> CODEC = StreamCodec.of(
            (buf, p) -> { buf.writeVarInt(p.protocol); buf.writeUtf(p.modVersion, 64); },
            buf -> { Hello h = new Hello(buf.readVarInt(), buf.readUtf(64));
                skipRest(buf); return h; });
        /**
         * Returning the shared TYPE lets the networking layer find the codec that register() bound
         * to it.
         */
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    /** Server -> client: the server's protocol. */
    public record Welcome(int protocol) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<Welcome> TYPE = typeOf("welcome");
        /**
         * Carries only the VarInt protocol. The reader still calls skipRest, so a later sender can
         * add fields after it.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, Welcome> CODEC = StreamCodec.of(
            (buf, p) -> buf.writeVarInt(p.protocol),
            buf -> { Welcome w = new Welcome(buf.readVarInt());
                skipRest(buf); return w; });
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    /** Build state of the bench's plot. */
    public enum PlotState { NONE, BUILDING, READY }

    /**
     * Server -> client: the bench UI's state — everything the UI needs to draw it, in one sync.
     */
    public record BenchView(
        BlockPos bench, boolean inner, int plotId, PlotState state,
        boolean flat, int size, float progress, boolean occupied,
        // capped to 8 wire entries
        List<Integer> sizes, boolean allowFlat,
        boolean mayCreate) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<BenchView> TYPE = typeOf("bench");
        /**
         * Fields go out in declaration order, except that sizes is preceded by its count. The
         * decoder mirrors this sequence field by field, so any change to one side must be repeated
         * on the other.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, BenchView> CODEC = StreamCodec.of(
            (buf, p) -> {
                buf.writeBlockPos(p.bench); buf.writeBoolean(p.inner); buf.writeVarInt(p.plotId);
                // writeEnum sends the constant's ordinal as a VarInt. Reordering or inserting
                // PlotState constants therefore changes what existing numbers mean on the other
                // side, and an ordinal past the last constant fails on read.
                buf.writeEnum(p.state); buf.writeBoolean(p.flat);
                buf.writeVarInt(p.size); buf.writeFloat(p.progress); buf.writeBoolean(p.occupied);
                // Sends at most the first 8 sizes through a subList view, and writes the count
                // from that view so the count and the loop agree. For example, 10 sizes are
                // written as count 8 followed by the first eight values.
                List<Integer> sizes = p.sizes.size() > 8 ? p.sizes.subList(0, 8) : p.sizes;
                buf.writeVarInt(sizes.size());
                for (int s : sizes) buf.writeVarInt(s);
                buf.writeBoolean(p.allowFlat);
                buf.writeBoolean(p.mayCreate);
            },
            buf -> {
                BlockPos bench = buf.readBlockPos(); boolean inner = buf.readBoolean();
                int plotId = buf.readVarInt(); PlotState state = buf.readEnum(PlotState.class);
                boolean flat = buf.readBoolean(); int size = buf.readVarInt();
                float progress = buf.readFloat(); boolean occupied = buf.readBoolean();
                // The count is clamped to 8 rather than rejected, which bounds the list
                // allocation. This encoder never writes more than 8 entries, so between matching
                // peers the clamp has no effect.
                int n = Math.min(buf.readVarInt(), 8);
                List<Integer> sizes = new ArrayList<>(n);
                for (int i = 0; i < n; i++) sizes.add(buf.readVarInt());
                boolean allowFlat = buf.readBoolean(); boolean mayCreate = buf.readBoolean();
                skipRest(buf);
                // List.copyOf gives the record an unmodifiable list that is detached from the
                // temporary ArrayList.
                return new BenchView(bench, inner, plotId, state, flat, size, progress, occupied,
                    List.copyOf(sizes), allowFlat, mayCreate);
            });
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    /** What the player clicked in the bench UI. */
    public enum Op { CREATE, ENTER, LEAVE, REBUILD, CLOSE, GIVE_SQUARE }

    /** Client -> server, on an action-row click / UI close. */
    public record Act(Op op, BlockPos bench, boolean flat, int size) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<Act> TYPE = typeOf("act");
        public static final StreamCodec<RegistryFriendlyByteBuf, Act> CODEC = StreamCodec.of(
            (buf, p) -> {
                // The Op ordinal goes first, then the bench position, the flat flag and size as a
                // VarInt. Op constants are subject to the same ordinal rule as PlotState.
                buf.writeEnum(p.op); buf.writeBlockPos(p.bench);
                buf.writeBoolean(p.flat); buf.writeVarInt(p.size);
            },
            buf -> {
                // Java evaluates constructor arguments left to right, so the reads inside the call
                // happen in the same order the encoder wrote the fields.
                Act a = new Act(buf.readEnum(Op.class), buf.readBlockPos(),
                    buf.readBoolean(), buf.readVarInt());
                skipRest(buf); return a;
            });
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    /** Server -> client, when an {@link Act} was rejected: the failure code. */
    public record ActFail(String code) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<ActFail> TYPE = typeOf("act_fail");
        public static final StreamCodec<RegistryFriendlyByteBuf, ActFail> CODEC = StreamCodec.of(
            (buf, p) -> buf.writeUtf(p.code, 64),
            buf -> { ActFail f = new ActFail(buf.readUtf(64));
                skipRest(buf); return f; });
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    // ---------- template payloads: catalog listing, file transfer, capture actions ----------

    /** One catalog row — everything the UI needs to draw a card, no file load required. */
    public record TemplateEntry(int id, String name, String author,
                                int sizeX, int sizeY, int sizeZ, long blocks, long created) {
        /**
         * Layout of one entry: id as a VarInt, then name and author (each at most 64 characters),
         * the three size components as VarInts, blocks as a VarLong and created as a fixed 8-byte
         * long. read must consume exactly the same sequence, or every later entry in the list is
         * misaligned.
         */
        static void write(RegistryFriendlyByteBuf buf, TemplateEntry e) {
            buf.writeVarInt(e.id); buf.writeUtf(e.name, 64); buf.writeUtf(e.author, 64);
            buf.writeVarInt(e.sizeX); buf.writeVarInt(e.sizeY); buf.writeVarInt(e.sizeZ);
            buf.writeVarLong(e.blocks); buf.writeLong(e.created);
        }
        static TemplateEntry read(RegistryFriendlyByteBuf buf) {
            // Argument order matches write because the arguments are evaluated left to right. The
            // entry is only a helper for TemplateList, so it has no type of its own and is not
            // registered.
            return new TemplateEntry(buf.readVarInt(), buf.readUtf(64), buf.readUtf(64),
                buf.readVarInt(), buf.readVarInt(), buf.readVarInt(), buf.readVarLong(),
                buf.readLong());
        }
    }

    /// Server -> client: the template catalog, capped at {@code MAX} entries.
    public record TemplateList(List<TemplateEntry> templates) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<TemplateList> TYPE = typeOf("templates");
        /**
         * The cap is applied on both sides. The writer truncates to the first 2048 entries and the
         * reader clamps the count, so an oversized catalog arrives shortened instead of failing.
         */
        public static final int MAX = 2048; // truncated, not rejected, past this
        public static final StreamCodec<RegistryFriendlyByteBuf, TemplateList> CODEC = StreamCodec.of(
            (buf, p) -> {
                // With 3000 templates, the count written is 2048 and only those 2048 entries
                // follow. Which entries survive depends on the order of the list passed in.
                List<TemplateEntry> t = p.templates.size() > MAX ? p.templates.subList(0, MAX) : p.templates;
                buf.writeVarInt(t.size());
                for (TemplateEntry e : t) TemplateEntry.write(buf, e);
            },
            buf -> {
                // The clamp bounds the ArrayList capacity and the loop before any entry is read.
                int n = Math.min(buf.readVarInt(), MAX);
                List<TemplateEntry> list = new ArrayList<>(n);
                for (int i = 0; i < n; i++) list.add(TemplateEntry.read(buf));
                skipRest(buf);
                return new TemplateList(List.copyOf(list));
            });
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    /**
     * One player's selection: its two corners (either may be unset); {@code mine} marks the
     * viewer's own.
     */
    public record Box(String player, boolean mine, @Nullable BlockPos a, @Nullable BlockPos b) {}

    /** Server -> client: the visible selections, at most 16. */
    public record Selections(List<Box> boxes) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<Selections> TYPE = typeOf("selections");
        public static final StreamCodec<RegistryFriendlyByteBuf, Selections> CODEC = StreamCodec.of(
            (buf, p) -> {
                // Both the count and the subList use min(size, 16), so the number of boxes written
                // matches the count. For example, 20 boxes produce count 16 and the first sixteen
                // boxes.
                buf.writeVarInt(Math.min(p.boxes.size(), 16));
                for (Box box : p.boxes.subList(0, Math.min(p.boxes.size(), 16))) {
                    buf.writeUtf(box.player, 32); buf.writeBoolean(box.mine);
                    // Each corner is preceded by a presence flag. An unset corner costs a single
                    // false byte and no position, which is how the nullable fields cross the wire.
                    buf.writeBoolean(box.a != null); if (box.a != null) buf.writeBlockPos(box.a);
                    buf.writeBoolean(box.b != null); if (box.b != null) buf.writeBlockPos(box.b);
                }
            },
            buf -> {
                int n = Math.min(buf.readVarInt(), 16);
                List<Box> boxes = new ArrayList<>(n);
                for (int i = 0; i < n; i++) {
                    String player = buf.readUtf(32); boolean mine = buf.readBoolean();
                    // The flag decides whether a position follows, which recreates the null
                    // corners. The list itself holds non-null Box objects, so List.copyOf accepts
                    // it.
                    BlockPos a = buf.readBoolean() ? buf.readBlockPos() : null;
                    BlockPos b = buf.readBoolean() ? buf.readBlockPos() : null;
                    boxes.add(new Box(player, mine, a, b));
                }
                skipRest(buf);
                return new Selections(List.copyOf(boxes));
            });
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    /** What the player clicked in the gallery UI. */
    public enum TemplateOp { SAVE, RENAME, DELETE, PASTE, BOX_PASTED }

    /** Client -> server, on a gallery-row action / save confirm. */
    public record TemplateAct(TemplateOp op, int id, String name, int turns, int mirror,
                              boolean atCorner) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<TemplateAct> TYPE = typeOf("template_act");
        public static final StreamCodec<RegistryFriendlyByteBuf, TemplateAct> CODEC = StreamCodec.of(
            (buf, p) -> {
                // Field order is the op ordinal, id, a name of at most 64 characters, turns,
                // mirror and then atCorner. TemplateOp constants keep their wire meaning only as
                // long as their order stays the same.
                buf.writeEnum(p.op); buf.writeVarInt(p.id); buf.writeUtf(p.name, 64);
                buf.writeVarInt(p.turns); buf.writeVarInt(p.mirror); buf.writeBoolean(p.atCorner);
            },
            buf -> {
                // Relies on left-to-right argument evaluation to read the six fields in the order
                // they were written.
                TemplateAct a = new TemplateAct(buf.readEnum(TemplateOp.class), buf.readVarInt(),
                    buf.readUtf(64), buf.readVarInt(), buf.readVarInt(), buf.readBoolean());
                skipRest(buf); return a;
            });
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    // ---------- placement payloads ----------

    /** Wire form of one active placement. */
    public record PlacementEntry(int id, int templateId, ResourceKey<Level> dimension,
                                 BlockPos origin, int turns, int mirror) {}

    /** Server -> client: the active placements, capped at {@code MAX} entries. */
    public record PlacementList(List<PlacementEntry> placements) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<PlacementList> TYPE = typeOf("placements");
        /**
         * The writer truncates to 256 placements and the reader clamps the count to the same
         * value.
         */
        public static final int MAX = 256;
        public static final StreamCodec<RegistryFriendlyByteBuf, PlacementList> CODEC = StreamCodec.of(
            (buf, p) -> {
                List<PlacementEntry> pl = p.placements.size() > MAX
                    ? p.placements.subList(0, MAX) : p.placements;
                buf.writeVarInt(pl.size());
                for (PlacementEntry e : pl) {
                    buf.writeVarInt(e.id); buf.writeVarInt(e.templateId);
                    // writeResourceKey sends only the key's location. The reader rebuilds the key
                    // under Registries.DIMENSION, so both sides must interpret it as a dimension
                    // key.
                    buf.writeResourceKey(e.dimension); buf.writeBlockPos(e.origin);
                    buf.writeVarInt(e.turns); buf.writeVarInt(e.mirror);
                }
            },
            buf -> {
                int n = Math.min(buf.readVarInt(), MAX);
                List<PlacementEntry> list = new ArrayList<>(n);
                // Each entry is rebuilt from six reads in wire order: id, templateId, dimension,
                // origin, turns and mirror.
                for (int i = 0; i < n; i++)
                    list.add(new PlacementEntry(buf.readVarInt(), buf.readVarInt(),
                        buf.readResourceKey(Registries.DIMENSION), buf.readBlockPos(),
                        buf.readVarInt(), buf.readVarInt()));
                skipRest(buf);
                return new PlacementList(List.copyOf(list));
            });
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    /** What the player clicked in the placement manager UI. */
    public enum PlacementOp { SHOW, MOVE, TURN, MIRROR, MOVE_TO, REMOVE, SET, COPY }

    /** Client -> server, on a placement manager action. */
    public record PlacementAct(PlacementOp op, int id, int templateId, int dx, int dy, int dz,
                               BlockPos pos) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<PlacementAct> TYPE = typeOf("placement_act");
        public static final StreamCodec<RegistryFriendlyByteBuf, PlacementAct> CODEC = StreamCodec.of(
            (buf, p) -> {
                // pos is written without a presence flag, so it must be non-null for every op. The
                // delta and id fields are likewise sent whether or not the chosen op uses them.
                buf.writeEnum(p.op); buf.writeVarInt(p.id); buf.writeVarInt(p.templateId);
                buf.writeVarInt(p.dx); buf.writeVarInt(p.dy); buf.writeVarInt(p.dz);
                buf.writeBlockPos(p.pos);
            },
            buf -> {
                // Left-to-right evaluation keeps the seven reads in encoder order.
                PlacementAct a = new PlacementAct(buf.readEnum(PlacementOp.class),
                    buf.readVarInt(), buf.readVarInt(), buf.readVarInt(), buf.readVarInt(),
                    buf.readVarInt(), buf.readBlockPos());
                skipRest(buf); return a;
            });
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    /** Client -> server: request the file of template {@code id}. */
    public record TemplateRequest(int id) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<TemplateRequest> TYPE = typeOf("template_request");
        /**
         * Holds only the template id as a VarInt. The answer comes back in TemplatePart chunks.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, TemplateRequest> CODEC = StreamCodec.of(
            (buf, p) -> buf.writeVarInt(p.id),
            buf -> { TemplateRequest r = new TemplateRequest(buf.readVarInt());
                skipRest(buf); return r; });
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    /** Server -> client: one chunk ({@code index} of {@code count}) of a template file. */
    public record TemplatePart(int id, long modified, int index, int count, byte[] bytes)
            implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<TemplatePart> TYPE = typeOf("template_part");
        /**
         * Limit on one chunk's byte array, 524288 bytes, and it is enforced only by the reader.
         * The sender has to split files so that no chunk exceeds it: a 1,200,000-byte file becomes
         * three parts of 524288, 524288 and 151424 bytes.
         */
        public static final int PART_BYTES = 512 * 1024;
        public static final StreamCodec<RegistryFriendlyByteBuf, TemplatePart> CODEC = StreamCodec.of(
            (buf, p) -> {
                buf.writeVarInt(p.id); buf.writeLong(p.modified);
                // modified is a fixed 8-byte long. index and count are VarInts, and writeByteArray
                // prefixes the data with its length.
                buf.writeVarInt(p.index); buf.writeVarInt(p.count); buf.writeByteArray(p.bytes);
            },
            buf -> {
                // readByteArray(PART_BYTES) throws when the length prefix exceeds the limit,
                // before allocating the array.
                TemplatePart t = new TemplatePart(buf.readVarInt(), buf.readLong(), buf.readVarInt(),
                    buf.readVarInt(), buf.readByteArray(PART_BYTES));
                skipRest(buf); return t;
            });
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    /**
     * Encodes items by their numeric registry id instead of by name, which requires client and
     * server to agree on item ids. No count cap is applied here, so each caller bounds the list
     * before calling.
     */
    private static void writeItems(RegistryFriendlyByteBuf buf, List<Item> items) {
        buf.writeVarInt(items.size());
        for (Item i : items) buf.writeVarInt(BuiltInRegistries.ITEM.getId(i));
    }

    /**
     * The count is validated before allocating, so a negative or oversized count throws. Ids the
     * registry does not know resolve to the item registry's default entry instead of failing.
     */
    private static List<Item> readItems(RegistryFriendlyByteBuf buf, int max) {
        int n = buf.readVarInt();
        if (n < 0 || n > max) throw new IllegalArgumentException("too many items: " + n);
        List<Item> out = new ArrayList<>(n);
        for (int k = 0; k < n; k++) out.add(BuiltInRegistries.ITEM.byId(buf.readVarInt()));
        return out;
    }

    /** Client -> server: ask for the counts of these items. */
    public record CountsRequest(List<Item> items) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<CountsRequest> TYPE = typeOf("counts_request");
        public static final int MAX = 1024;
        public static final StreamCodec<RegistryFriendlyByteBuf, CountsRequest> CODEC = StreamCodec.of(
            (buf, p) -> writeItems(buf, p.items.size() > MAX ? p.items.subList(0, MAX) : p.items),
            buf -> { CountsRequest r = new CountsRequest(List.copyOf(readItems(buf, MAX)));
                skipRest(buf); return r; });
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    /** Server -> client: one {@link CountsRequest}'s answer — {@code counts[i]} for {@code items[i]}. */
    public record Counts(boolean banks, List<Item> items, long[] counts)
            implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<Counts> TYPE = typeOf("counts");
        public static final StreamCodec<RegistryFriendlyByteBuf, Counts> CODEC = StreamCodec.of(
            (buf, p) -> {
                // The item list goes out uncapped through writeItems, yet the reader rejects more
                // than CountsRequest.MAX items. An answer that echoes the items of a decoded
                // CountsRequest stays within that bound.
                buf.writeBoolean(p.banks); writeItems(buf, p.items);
                // One VarLong is written per item, so counts must have at least as many elements
                // as items. A negative count still encodes, but it takes the full ten bytes of a
                // VarLong.
                for (int k = 0; k < p.items.size(); k++) buf.writeVarLong(p.counts[k]);
            },
            buf -> {
                boolean banks = buf.readBoolean();
                List<Item> items = readItems(buf, CountsRequest.MAX);
                // The counts array is sized from the decoded item list, which pairs counts[k] with
                // items[k] as the encoder wrote them.
                long[] counts = new long[items.size()];
                for (int k = 0; k < counts.length; k++) counts[k] = buf.readVarLong();
                skipRest(buf);
                return new Counts(banks, List.copyOf(items), counts);
            });
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    /** Client -> server: one chunk ({@code index} of {@code count}) of an uploaded file. */
    public record ImportPart(int upload, int index, int count, String name, byte[] bytes)
            implements CustomPacketPayload {
        /**
         * Reader-side limit on one uploaded chunk. A 100,000-byte file needs four parts: three of
         * 30000 bytes and a final one of 10000 bytes.
         */
        public static final int PART_BYTES = 30000;
        public static final int MAX_NAME = 128;
        public static final CustomPacketPayload.Type<ImportPart> TYPE = typeOf("import_part");
        public static final StreamCodec<RegistryFriendlyByteBuf, ImportPart> CODEC = StreamCodec.of(
            (buf, p) -> {
                // Every part repeats the upload id, its index, the total count and the file name
                // of at most MAX_NAME characters, so each chunk carries all the identifying
                // fields.
                buf.writeVarInt(p.upload); buf.writeVarInt(p.index); buf.writeVarInt(p.count);
                buf.writeUtf(p.name, MAX_NAME); buf.writeByteArray(p.bytes);
            },
            buf -> {
                // The chunk is read with PART_BYTES as its limit, so an oversized array throws
                // instead of being allocated.
                ImportPart i = new ImportPart(buf.readVarInt(), buf.readVarInt(), buf.readVarInt(),
                    buf.readUtf(MAX_NAME), buf.readByteArray(PART_BYTES));
                skipRest(buf); return i;
            });
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    /** Server -> client: the result of an import, with up to {@code MAX_UNKNOWN} unknown block names. */
    public record ImportDone(int id, String name, List<String> unknown, int entities, int emptied)
            implements CustomPacketPayload {
        public static final int MAX_UNKNOWN = 32;
        public static final CustomPacketPayload.Type<ImportDone> TYPE = typeOf("import_done");
        public static final StreamCodec<RegistryFriendlyByteBuf, ImportDone> CODEC = StreamCodec.of(
            (buf, p) -> {
                buf.writeVarInt(p.id); buf.writeUtf(p.name, 64);
                // Up to 32 unknown block names are sent, each limited to 256 characters. Extra
                // names are dropped on the writer side.
                List<String> u = p.unknown.size() > MAX_UNKNOWN ? p.unknown.subList(0, MAX_UNKNOWN) : p.unknown;
                buf.writeVarInt(u.size());
                for (String s : u) buf.writeUtf(s, 256);
                buf.writeVarInt(p.entities); buf.writeVarInt(p.emptied);
            },
            buf -> {
                int id = buf.readVarInt();
                String name = buf.readUtf(64);
                int n = buf.readVarInt();
                // Unlike the clamping readers above, this one throws on an out-of-range count. The
                // writer never exceeds MAX_UNKNOWN, so the exception only affects payloads that
                // did not come from this encoder.
                if (n < 0 || n > MAX_UNKNOWN) throw new IllegalArgumentException("too many unknown blocks: " + n);
                List<String> unknown = new ArrayList<>(n);
                for (int k = 0; k < n; k++) unknown.add(buf.readUtf(256));
                // entities and emptied are read after the unknown list, in the order the writer
                // placed them.
                ImportDone d = new ImportDone(id, name, List.copyOf(unknown), buf.readVarInt(), buf.readVarInt());
                skipRest(buf); return d;
            });
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    /** Client -> server: merge the given placements under a new name. */
    public record PlacementMerge(List<Integer> ids, String name) implements CustomPacketPayload {
        public static final int MAX = 64;
        public static final CustomPacketPayload.Type<PlacementMerge> TYPE = typeOf("placement_merge");
        public static final StreamCodec<RegistryFriendlyByteBuf, PlacementMerge> CODEC = StreamCodec.of(
            (buf, p) -> {
                // Sends at most 64 ids followed by the merged name, limited to 64 characters.
                List<Integer> ids = p.ids.size() > MAX ? p.ids.subList(0, MAX) : p.ids;
                buf.writeVarInt(ids.size());
                for (int id : ids) buf.writeVarInt(id);
                buf.writeUtf(p.name, 64);
            },
            buf -> {
                int n = buf.readVarInt();
                // A count outside 0..64 is rejected before the list is allocated.
                if (n < 0 || n > MAX) throw new IllegalArgumentException("too many placements: " + n);
                List<Integer> ids = new ArrayList<>(n);
                for (int k = 0; k < n; k++) ids.add(buf.readVarInt());
                // Field order matters here: the ids are read in the loop above, and only then the
                // name, matching the writer.
                PlacementMerge m = new PlacementMerge(List.copyOf(ids), buf.readUtf(64));
                skipRest(buf); return m;
            });
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    /** Client -> server: set the hidden / quiet view flags of placement {@code id}. */
    public record PlacementView(int id, boolean hidden, boolean quiet) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<PlacementView> TYPE = typeOf("placement_view");
        /**
         * Fields are written as the VarInt id followed by the hidden and quiet flags in that
         * order. The reader's argument order matches it.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, PlacementView> CODEC = StreamCodec.of(
            (buf, v) -> { buf.writeVarInt(v.id); buf.writeBoolean(v.hidden); buf.writeBoolean(v.quiet); },
            buf -> { PlacementView v = new PlacementView(buf.readVarInt(), buf.readBoolean(), buf.readBoolean());
                skipRest(buf); return v; });
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    /** Server -> client: the ids of the hidden and of the quiet placements. */
    public record ViewState(List<Integer> hidden, List<Integer> quiet) implements CustomPacketPayload {
        /**
         * The limit applies to each of the two lists separately, so one packet can carry up to
         * 2048 ids.
         */
        public static final int MAX = 1024;
        public static final CustomPacketPayload.Type<ViewState> TYPE = typeOf("view_state");
        /**
         * hidden is written before quiet. Since constructor arguments are evaluated left to right,
         * the first readIds call fills hidden and the second fills quiet.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, ViewState> CODEC = StreamCodec.of(
            (buf, v) -> { writeIds(buf, v.hidden); writeIds(buf, v.quiet); },
            buf -> { ViewState v = new ViewState(readIds(buf), readIds(buf));
                skipRest(buf); return v; });

        /**
         * Truncates to MAX through a subList view and writes the count from that view, for example
         * 1500 ids become count 1024 and the first 1024 ids.
         */
        private static void writeIds(RegistryFriendlyByteBuf buf, List<Integer> ids) {
            List<Integer> out = ids.size() > MAX ? ids.subList(0, MAX) : ids;
            buf.writeVarInt(out.size());
            for (int id : out) buf.writeVarInt(id);
        }

        /**
         * Throws on a count outside 0..MAX before allocating, then returns an unmodifiable copy of
         * the ids.
         */
        private static List<Integer> readIds(RegistryFriendlyByteBuf buf) {
            int n = buf.readVarInt();
            if (n < 0 || n > MAX) throw new IllegalArgumentException("too many ids: " + n);
            List<Integer> ids = new ArrayList<>(n);
            for (int k = 0; k < n; k++) ids.add(buf.readVarInt());
            return List.copyOf(ids);
        }

        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    /** Register the packet types on both sides. Call from the common entrypoint. */
    public static void register() {
        // Each payload record is registered once, in its own direction: serverboundPlay for
        // client-to-server packets and clientboundPlay for server-to-client packets. All nineteen
        // records appear here. A new payload needs its own line here with the matching direction
        // and codec.
        PayloadTypeRegistry.serverboundPlay().register(PlacementView.TYPE, PlacementView.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(ViewState.TYPE, ViewState.CODEC);
        PayloadTypeRegistry.serverboundPlay().register(PlacementMerge.TYPE, PlacementMerge.CODEC);
        PayloadTypeRegistry.serverboundPlay().register(ImportPart.TYPE, ImportPart.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(ImportDone.TYPE, ImportDone.CODEC);
        PayloadTypeRegistry.serverboundPlay().register(CountsRequest.TYPE, CountsRequest.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(Counts.TYPE, Counts.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(PlacementList.TYPE, PlacementList.CODEC);
        PayloadTypeRegistry.serverboundPlay().register(PlacementAct.TYPE, PlacementAct.CODEC);
        PayloadTypeRegistry.serverboundPlay().register(TemplateRequest.TYPE, TemplateRequest.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(TemplatePart.TYPE, TemplatePart.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(TemplateList.TYPE, TemplateList.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(Selections.TYPE, Selections.CODEC);
        PayloadTypeRegistry.serverboundPlay().register(TemplateAct.TYPE, TemplateAct.CODEC);
        PayloadTypeRegistry.serverboundPlay().register(Hello.TYPE, Hello.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(Welcome.TYPE, Welcome.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(BenchView.TYPE, BenchView.CODEC);
        PayloadTypeRegistry.serverboundPlay().register(Act.TYPE, Act.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(ActFail.TYPE, ActFail.CODEC);
    }
}
