package com.prototype.world;

import com.prototype.Prototype;

import java.util.Set;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

import org.jspecify.annotations.Nullable;

/**
 * The three workshop levels, one mirroring each vanilla dimension. Paired by
 * {@link #workshopFor}.
 */
public final class WorkshopLevels {

    /**
     * The paths match the vanilla dimension paths, which is how each workshop level pairs with its
     * source.
     */
    public static final ResourceKey<Level> OVERWORLD =
        ResourceKey.create(Registries.DIMENSION, Prototype.id("overworld"));
    public static final ResourceKey<Level> NETHER =
        ResourceKey.create(Registries.DIMENSION, Prototype.id("the_nether"));
    public static final ResourceKey<Level> END =
        ResourceKey.create(Registries.DIMENSION, Prototype.id("the_end"));

    /**
     * All workshop levels; membership in this set is what makes a level a
     * workshop level.
     */
    public static final Set<ResourceKey<Level>> ALL = Set.of(OVERWORLD, NETHER, END);

    private WorkshopLevels() {}

    /** Is this one of the three workshop levels? */
    public static boolean isWorkshop(@Nullable Level level) {
        // A null level is never a workshop level.
        return level != null && ALL.contains(level.dimension());
    }

    /** Is this key one of the three workshop levels? */
    public static boolean isWorkshop(ResourceKey<Level> key) {
        return ALL.contains(key);
    }

    /** The workshop mirror of the given dimension; overworld is the fallback. */
    public static ResourceKey<Level> workshopFor(ResourceKey<Level> source) {
        // Any other key, including a workshop key itself or a modded dimension, maps to the
        // workshop overworld.
        if (source == Level.NETHER) return NETHER;
        if (source == Level.END) return END;
        return OVERWORLD;
    }
}
