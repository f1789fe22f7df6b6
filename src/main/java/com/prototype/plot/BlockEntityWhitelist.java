package com.prototype.plot;

import com.mojang.serialization.DynamicOps;

import java.util.List;
import java.util.Optional;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.level.block.entity.SignText;

/**
 * A block entity keeps its position and only the fields its kind's
 * decorative data lives in; every other kind becomes a bare `DUMMY`.
 *
 * Sign text keeps its lines, colour and glow, but click events are removed
 * from every line of both faces, siblings included.
 */
public final class BlockEntityWhitelist {

    /**
     * Only these two ids are rebuilt as sign text; any other id that is not matched below becomes
     * DUMMY.
     */
    private static final Set<String> SIGNS = Set.of("minecraft:sign", "minecraft:hanging_sign");

    private BlockEntityWhitelist() {
    }

    /**
     * A saved block entity stripped down to whatever its kind is allowed to
     * keep, placed at `at`.
     */
    public static CompoundTag filter(
            CompoundTag full, BlockPos at, HolderLookup.Provider registries) {
        // A missing id reads as an empty string, which matches no case and so becomes DUMMY.
        String id = full.getStringOr("id", "");
        CompoundTag out = new CompoundTag();
        // Written first so every kept kind carries its id; the fallback branch overwrites it with
        // DUMMY.
        out.putString("id", id);
        switch (id) {
            case "minecraft:banner" -> copy(full, out, "patterns");
            case "minecraft:skull" -> copy(full, out, "profile", "note_block_sound");
            case "minecraft:decorated_pot" -> copy(full, out, "sherds");
            default -> {
                if (SIGNS.contains(id)) {
                    // Sign text is parsed and re-encoded through the codec, which needs the
                    // registries for its components.
                    DynamicOps<Tag> ops = registries.createSerializationContext(NbtOps.INSTANCE);
                    out.put("front_text", sign(full.get("front_text"), ops));
                    out.put("back_text", sign(full.get("back_text"), ops));
                    // An absent flag is written as false, so the output always has the key.
                    out.putBoolean("is_waxed", full.getBooleanOr("is_waxed", false));
                } else {
                    out.putString("id", "DUMMY");
                }
            }
        }
        // The position is written last and always from `at`; no copied key sets x, y or z, so the
        // original position never survives.
        out.putInt("x", at.getX());
        out.putInt("y", at.getY());
        out.putInt("z", at.getZ());
        return out;
    }

    /**
     * The default: position kept, nothing of the original trusted.
     */
    public static CompoundTag dummy(BlockPos at) {
        CompoundTag out = new CompoundTag();
        out.putString("id", "DUMMY");
        out.putInt("x", at.getX());
        out.putInt("y", at.getY());
        out.putInt("z", at.getZ());
        return out;
    }

    /**
     * Absent keys are skipped rather than written empty. Each kept tag is a copy, so later edits
     * to `to` do not reach `from`.
     */
    private static void copy(CompoundTag from, CompoundTag to, String... keys) {
        for (String k : keys) {
            Tag t = from.get(k);
            if (t != null) {
                to.put(k, t.copy());
            }
        }
    }

    /**
     * A missing face, or one the codec rejects, becomes empty text, and a failed re-encode becomes
     * an empty compound, so both faces are always written.
     */
    private static Tag sign(Tag raw, DynamicOps<Tag> ops) {
        SignText text = raw == null
                ? SignText.EMPTY
                : SignText.CODEC.parse(ops, raw).result().orElse(SignText.EMPTY);
        List<Component> messages = strip(text.getMessages(false));
        List<Component> filtered = strip(text.getMessages(true));
        // Colour and the glow bit are kept as they are; only click events go.
        SignText clean = new SignText(messages, filtered, text.getColor(), text.hasGlowingText());
        return SignText.CODEC.encodeStart(ops, clean).result().orElseGet(CompoundTag::new);
    }

    private static List<Component> strip(List<Component> lines) {
        return lines.stream().map(BlockEntityWhitelist::stripClicks).toList();
    }

    /** Removes the click event from the component and, recursively, from all its siblings. */
    static Component stripClicks(Component c) {
        // The plain copy takes the content without siblings. The style is reapplied with only the
        // click event removed, so hover and formatting stay.
        MutableComponent out = c.plainCopy().withStyle(c.getStyle().withClickEvent(null));
        for (Component sibling : c.getSiblings()) {
            out.append(stripClicks(sibling));
        }
        return out;
    }

    /** Whether a kind keeps any data beyond its id and position. */
    static boolean keepsData(String id) {
        // Must list the same kinds that `filter` keeps data for.
        return Optional.of(id).filter(i -> SIGNS.contains(i)
                || i.equals("minecraft:banner")
                || i.equals("minecraft:skull")
                || i.equals("minecraft:decorated_pot")).isPresent();
    }
}
