// Stand-in for Fabric API's AttachmentRegistry: builds attachment types and keeps them by id, so saved
// attachments can be read back.
package net.fabricmc.fabric.api.attachment.v1;

import com.mojang.serialization.Codec;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;

import org.jspecify.annotations.Nullable;

public final class AttachmentRegistry {
    static final Map<String, AttachmentType<?>> TYPES = new LinkedHashMap<>();

    public static <A> Builder<A> builder() {
        return new Builder<>();
    }

    public static final class Builder<A> {
        private @Nullable Codec<A> codec;
        private boolean copyOnDeath;

        public Builder<A> persistent(Codec<A> codec) {
            this.codec = codec;
            return this;
        }

        public Builder<A> copyOnDeath() {
            this.copyOnDeath = true;
            return this;
        }

        public AttachmentType<A> buildAndRegister(Identifier id) {
            AttachmentType<A> type = new AttachmentType<>(id, codec, copyOnDeath);
            if (TYPES.putIfAbsent(id.toString(), type) != null) throw new IllegalArgumentException("attachment " + id + " registered twice");
            return type;
        }
    }
}
