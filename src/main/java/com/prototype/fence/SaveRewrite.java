package com.prototype.fence;

import com.prototype.PrototypeAttachments;
import com.prototype.mixin.TagValueOutputAccessor;
import com.prototype.world.WorkshopLevels;

import java.util.ArrayList;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.storage.TagValueOutput;
import net.minecraft.world.level.storage.ValueOutput;

/**
 * Rewrites the save of a player who is visiting the workshop.
 *
 * <p>While a visit is attached, the player's save is replaced by the survival
 * snapshot taken on entry. Two entries of the live save are carried over: the
 * Fabric attachments and the ender pearls that are in survival dimensions.
 */
public final class SaveRewrite {

    /** replaces the save with the visit's snapshot, keeping attachments and survival pearls */
    public static void apply(ServerPlayer p, ValueOutput output) {

        // Without a visit attached, the save is left exactly as vanilla wrote it.
        var visit = p.getAttached(PrototypeAttachments.VISIT);
        if (visit == null)
            return;

        // Only a TagValueOutput exposes its tag through the accessor; any other output throws
        // instead of letting the live body be saved.
        if (!(output instanceof TagValueOutput tv))
            throw new IllegalStateException("Prototype cannot rewrite a visitor's save into " + output.getClass().getName());

        var target = ((TagValueOutputAccessor) tv).prototype$output();

        // Both entries are read before the keys are cleared, then put back afterwards.
        var owned = target.get("fabric:attachments");
        // A missing list reads as empty, and then no ender_pearls key is written at all.
        var pearls = survivalPearls(target.getListOrEmpty("ender_pearls"));

        // every live key goes, so keys missing from the snapshot are not written;
        // the snapshot is then copied in its own key order, the carried entries last
        for (var k : new ArrayList<>(target.keySet()))
            target.remove(k);
        // Each value is copied, so the written save shares no tags with the attached snapshot.
        var snap = visit.snapshot();
        for (var k : snap.keySet()) {

            var v = snap.get(k);
            if (v != null)
                target.put(k, v.copy());

        }

        // These go in after the snapshot and win over any key of the same name in it.
        if (owned != null)
            target.put("fabric:attachments", owned);
        if (!pearls.isEmpty())
            target.put("ender_pearls", pearls);

    }

    /**
     * Keeps only the pearls in a survival dimension; pearls in a workshop level or
     * with an unreadable dimension are dropped.
     */
    private static ListTag survivalPearls(ListTag all) {

        var out = new ListTag();
        for (var t : all)
            if (t instanceof CompoundTag pearl) {

                // A missing dimension reads as ""; anything tryParse cannot read comes back null
                // and the pearl is dropped.
                var dim = Identifier.tryParse(pearl.getStringOr("ender_pearl_dimension", ""));
                // A pearl is kept only if its dimension matches none of the workshop levels.
                if (dim != null && WorkshopLevels.ALL.stream().noneMatch(k -> k.identifier().equals(dim)))
                    out.add(pearl.copy());

            }
        return out;

    }

    private SaveRewrite() {

    }

}
