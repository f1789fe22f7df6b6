package com.prototype;

import com.prototype.fence.Visit;

import net.fabricmc.fabric.api.attachment.v1.AttachmentRegistry;
import net.fabricmc.fabric.api.attachment.v1.AttachmentType;

/**
 * The attachment types are built in the static initializer, so init() must be called before any of
 * them is used.
 */
public final class PrototypeAttachments {
    /** The player's current visit. Persistent and kept across death. */
    public static final AttachmentType<Visit> VISIT = AttachmentRegistry
            .<Visit>builder()
            .persistent(Visit.CODEC)
            .copyOnDeath()
            .buildAndRegister(Prototype.id("visit"));

    private PrototypeAttachments() {}

    /** Touch to force class init. */
    public static void init() {}
}
