package com.prototype.fence;

import com.prototype.PrototypeAttachments;
import com.prototype.core.ReasonCode;
import com.prototype.core.journal.Journal;
import com.prototype.plot.Plot;
import com.prototype.world.WorkshopLevels;

import java.util.Set;

import net.fabricmc.fabric.api.entity.FakePlayer;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * The fence around the workshop: a visit begins with {@link #enter} and ends with
 * {@link #leave} (or {@link #recover} on join), and no other move crosses into,
 * out of or between workshop levels.
 */
public final class Fence {

    /** the player Fence is moving right now; only its moves cross the fence */
    private static @Nullable Entity moving;

    private Fence() {

    }

    /** the player's visit, or {@code null} outside */
    public static @Nullable Visit visit(ServerPlayer p) {

        return p.getAttached(PrototypeAttachments.VISIT);

    }

    /** whether the player is visiting a workshop */
    public static boolean isFenced(ServerPlayer p) {

        return visit(p) != null;

    }

    /** a Fabric fake player, never a visitor */
    public static boolean isFake(ServerPlayer p) {

        return p instanceof FakePlayer;

    }

    /**
     * The teleport veto: moves within one level and between levels that are not
     * workshops pass; any other only while Fence itself is moving that entity.
     */
    public static boolean mayCross(Entity e, Level from, Level to) {

        if (from == to || !WorkshopLevels.isWorkshop(from) && !WorkshopLevels.isWorkshop(to))
            return true;
        return e == moving;

    }

    /**
     * Takes the player into the plot's workshop level: the survival body is packed
     * into the visit and cleared, then the player designs in creative (the snapshot keeps
     * the survival game mode, which leave brings back). Returns the refusal,
     * or {@code null} once the player is inside.
     */
    public static @Nullable ReasonCode enter(MinecraftServer server, Journal journal, ServerPlayer p, Plot plot, Vec3 arrival) {

        if (isFake(p))
            return ReasonCode.FAKE_PLAYER;
        if (visit(p) != null)
            return ReasonCode.ALREADY_VISITING;
        var level = server.getLevel(plot.workshop());
        if (plot.state() != Plot.State.READY || level == null)
            return ReasonCode.PLOT_NOT_READY;
        // Dead, riding (the vehicle would not come back) or already in a workshop level.
        if (!p.isAlive() || p.isPassenger() || WorkshopLevels.isWorkshop(p.level()))
            return ReasonCode.NOT_NOW;
        // An open container holds items the snapshot would not see.
        if (p.containerMenu != p.inventoryMenu)
            return ReasonCode.HANDS_NOT_FREE;

        // Taken before the visit is attached, so the save is the live survival body.
        var snapshot = Survival.snapshot(p);
        var bad = Survival.check(snapshot, p.registryAccess());
        if (bad != null) {

            journal.emit("visit.snapshot_unreadable", l -> l.str("player", p.getUUID().toString())
                .num("plot", plot.id()).str("part", bad));
            return ReasonCode.SNAPSHOT_UNREADABLE;

        }

        p.setAttached(PrototypeAttachments.VISIT, new Visit(plot.id(), snapshot, System.currentTimeMillis(), Visit.SCHEMA));
        Survival.clearLive(p);
        p.setGameMode(GameType.CREATIVE);
        if (!move(p, level, Survival.safeSpot(level, arrival))) {

            // Refused: the survival body comes back and no visit is left behind.
            Survival.restore(p, snapshot);
            p.removeAttached(PrototypeAttachments.VISIT);
            journal.emit("visit.teleport_refused", l -> l.str("player", p.getUUID().toString()).num("plot", plot.id()));
            return ReasonCode.TELEPORT_REFUSED;

        }

        journal.emit("visit.enter", l -> l.str("player", p.getUUID().toString()).num("plot", plot.id()));
        return null;

    }

    /**
     * Brings a visitor back to the survival spot with the survival body; the visit is
     * removed last. Returns the refusal, or {@code null} once the player is out.
     */
    public static @Nullable ReasonCode leave(MinecraftServer server, Journal journal, ServerPlayer p) {

        var v = visit(p);
        if (v == null)
            return ReasonCode.NOT_VISITING;
        CompoundTag snapshot = v.snapshot();
        var bad = Survival.check(snapshot, p.registryAccess());
        if (bad != null) {

            // The player stays inside with the visit, so nothing is lost.
            journal.emit("visit.snapshot_unreadable", l -> l.str("player", p.getUUID().toString())
                .num("plot", v.plotId()).str("part", bad));
            return ReasonCode.SNAPSHOT_UNREADABLE;

        }

        var at = Survival.position(snapshot, p.registryAccess());
        ServerLevel level = at.dimension().map(server::getLevel).orElse(null);
        Vec3 spot = at.position().orElse(null);
        // The saved level is gone: the overworld spawn.
        if (level == null || spot == null) {

            level = server.getLevel(Level.OVERWORLD);
            spot = Vec3.atBottomCenterOf(level.getRespawnData().pos());

        }
        if (!move(p, level, Survival.safeSpot(level, spot))) {

            journal.emit("visit.teleport_refused", l -> l.str("player", p.getUUID().toString()).num("plot", v.plotId()));
            return ReasonCode.TELEPORT_REFUSED;

        }

        Survival.clearLive(p);
        Survival.restore(p, snapshot);
        p.removeAttached(PrototypeAttachments.VISIT);
        journal.emit("visit.leave", l -> l.str("player", p.getUUID().toString()).num("plot", v.plotId()));
        return null;

    }

    /** A player who joins with a visit attached is taken out, as by {@link #leave}. */
    public static void recover(MinecraftServer server, Journal journal, ServerPlayer p) {

        var v = visit(p);
        if (v == null)
            return;
        var why = leave(server, journal, p);
        journal.emit("visit.recover", l -> l.str("player", p.getUUID().toString()).num("plot", v.plotId())
            .str("refused", why == null ? null : why.name()));

    }

    /** Teleports the player with the fence open for him; true when he arrived. */
    private static boolean move(ServerPlayer p, ServerLevel level, Vec3 at) {

        moving = p;
        try {

            p.teleportTo(level, at.x, at.y, at.z, Set.of(), p.getYRot(), p.getXRot(), false);
            return p.level() == level;

        } finally {

            moving = null;

        }

    }

}
