package com.prototype.plot;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.prototype.core.plot.CellGrid;
import com.prototype.core.plot.PlotMapping;
import com.prototype.world.WorkshopLevels;

import java.util.Locale;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.UUIDUtil;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.level.Level;

/**
 * One allocated plot: its cell in the workshop grid, its kind and size, and
 * the real-world dimension and anchor it is built from.
 *
 * `anchor` is a real-world BlockPos; `mapping()` derives the mapping between
 * the real world and the workshop from it.
 */
public record Plot(
        int id,
        long cell,
        Kind kind,
        int size,
        ResourceKey<Level> source,
        BlockPos anchor,
        State state,
        UUID createdBy,
        long created) {

    public enum Kind implements StringRepresentable {
        COPY, FLAT;

        /**
         * Stored under the lowercase names, "copy" and "flat".
         */
        public static final Codec<Kind> CODEC = StringRepresentable.fromEnum(Kind::values);

        @Override
        public String getSerializedName() {
            // Locale.ROOT keeps the stored name the same under any default locale.
            return name().toLowerCase(Locale.ROOT);
        }
    }

    public enum State implements StringRepresentable {
        BUILDING, READY;

        public static final Codec<State> CODEC = StringRepresentable.fromEnum(State::values);

        @Override
        public String getSerializedName() {
            return name().toLowerCase(Locale.ROOT);
        }
    }

    /**
     * These field names are the saved keys; renaming one stops existing saves from decoding.
     */
    public static final Codec<Plot> CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.INT.fieldOf("id").forGetter(Plot::id),
            Codec.LONG.fieldOf("cell").forGetter(Plot::cell),
            Kind.CODEC.fieldOf("kind").forGetter(Plot::kind),
            Codec.INT.fieldOf("size").forGetter(Plot::size),
            ResourceKey.codec(Registries.DIMENSION)
                    .fieldOf("source").forGetter(Plot::source),
            BlockPos.CODEC.fieldOf("anchor").forGetter(Plot::anchor),
            State.CODEC.fieldOf("state").forGetter(Plot::state),
            UUIDUtil.CODEC.fieldOf("created_by").forGetter(Plot::createdBy),
            Codec.LONG.fieldOf("created").forGetter(Plot::created)
    ).apply(i, Plot::new));

    /** The workshop level paired with this plot's source dimension. */
    public ResourceKey<Level> workshop() {
        return WorkshopLevels.workshopFor(source);
    }

    public PlotMapping mapping() {
        // `>> 4` floors toward negative infinity, so x = -17 gives chunk -2, where `/ 16` would
        // give -1.
        return new PlotMapping(anchor.getX() >> 4, anchor.getZ() >> 4, size,
                CellGrid.cell(cell));
    }

    /** `anchor` taken into the workshop frame. */
    public BlockPos workshopBench() {
        PlotMapping m = mapping();
        // Only x and z are mapped; y is kept.
        return new BlockPos(m.toWorkshopX(anchor.getX()), anchor.getY(), m.toWorkshopZ(anchor.getZ()));
    }

    public Plot withState(State newState) {
        return new Plot(id, cell, kind, size, source, anchor, newState, createdBy, created);
    }

    /** This plot at a new cell, kind, size and source, back in `BUILDING`. */
    public Plot movedTo(long newCell, Kind newKind, int newSize, ResourceKey<Level> newSource,
                        BlockPos newAnchor) {
        // The id, creator and creation time stay; everything about the location is replaced, and
        // the state goes back to BUILDING.
        return new Plot(id, newCell, newKind, newSize, newSource, newAnchor, State.BUILDING,
                createdBy, created);
    }
}
