// Stand-in for Fabric API's AttachmentType: an id, the codec a persistent attachment is saved with (null when
// not persistent) and whether it survives the player's death.
package net.fabricmc.fabric.api.attachment.v1;

import com.mojang.serialization.Codec;

import net.minecraft.resources.Identifier;

import org.jspecify.annotations.Nullable;

public record AttachmentType<A>(Identifier identifier, @Nullable Codec<A> persistenceCodec, boolean copyOnDeath) {
}
