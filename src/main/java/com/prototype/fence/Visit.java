package com.prototype.fence;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.nbt.CompoundTag;

/**
 * The state of a visitor while he is inside the workshop: the plot he visits and
 * the survival snapshot taken on entry.
 */
public record Visit(
    int plotId,
    CompoundTag snapshot,
    /** when the visit began */
    long enteredAt,
    /** schema version of the structure */
    int schema) {

    /**
     * The version written with new visits; the codec stores whatever value a visit carries.
     */
    public static final int SCHEMA = 1;

    /**
     * All four fields are required, so a stored visit missing any of them fails to decode. The
     * stored keys ("plot", "entered_at") are fixed here, and renaming them stops saved visits from
     * reading.
     */
    public static final Codec<Visit> CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.INT.fieldOf("plot").forGetter(Visit::plotId),
            CompoundTag.CODEC.fieldOf("snapshot").forGetter(Visit::snapshot),
            Codec.LONG.fieldOf("entered_at").forGetter(Visit::enteredAt),
            Codec.INT.fieldOf("schema").forGetter(Visit::schema))
        .apply(i, Visit::new));

}
