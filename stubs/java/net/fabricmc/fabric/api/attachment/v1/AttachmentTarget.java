// Stand-in for Fabric API's AttachmentTarget: what an entity answers about its attachments. The entity only
// supplies the map they live in; saving encodes the persistent ones with their codecs for "fabric:attachments".
package net.fabricmc.fabric.api.attachment.v1;

import com.mojang.serialization.Codec;

import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;

import org.jspecify.annotations.Nullable;

public interface AttachmentTarget {
    /** Host: the entity's attachment store (a plain map field on the entity). */
    Map<AttachmentType<?>, Object> fabric$attachments();

    @SuppressWarnings("unchecked")
    default <A> @Nullable A getAttached(AttachmentType<A> type) {
        return (A) fabric$attachments().get(type);
    }

    /** Sets (null removes) the attachment; returns the previous value. */
    @SuppressWarnings("unchecked")
    default <A> @Nullable A setAttached(AttachmentType<A> type, @Nullable A value) {
        return (A) (value == null ? fabric$attachments().remove(type) : fabric$attachments().put(type, value));
    }

    default <A> @Nullable A removeAttached(AttachmentType<A> type) {
        return setAttached(type, null);
    }

    /** Host: the persistent attachments as the "fabric:attachments" compound, or null when there are none. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    default @Nullable CompoundTag fabric$saveAttachments() {
        CompoundTag out = new CompoundTag();
        fabric$attachments().forEach((type, value) -> {
            Codec codec = type.persistenceCodec();
            if (codec != null) codec.encodeStart(NbtOps.INSTANCE, value).result()
                    .ifPresent(t -> out.put(type.identifier().toString(), (Tag) t));
        });
        return out.keySet().isEmpty() ? null : out;
    }

    /** Host: reads the "fabric:attachments" compound back; unknown ids and undecodable values are skipped. */
    default void fabric$loadAttachments(CompoundTag saved) {
        for (String key : saved.keySet()) {
            AttachmentType<?> type = AttachmentRegistry.TYPES.get(key);
            if (type == null || type.persistenceCodec() == null) continue;
            type.persistenceCodec().parse(NbtOps.INSTANCE, saved.get(key)).result()
                    .ifPresent(v -> fabric$attachments().put(type, v));
        }
    }

    /** Host: on respawn after death, drops the attachments not copied on death. */
    default void fabric$afterDeath() {
        fabric$attachments().keySet().removeIf(t -> !t.copyOnDeath());
    }
}
