package com.prototype;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.prototype.fence.Fence;
import com.prototype.fence.SaveRewrite;
import com.prototype.server.PrototypeServer;
import com.prototype.world.WorkshopLevels;

import host.Game;
import host.Host;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Collectors;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.portal.TeleportTransition;
import net.minecraft.world.level.storage.TagValueOutput;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Jobs 3 to 11: issue 6's visit played from the launcher once, then the mixins' callees in this JVM. */
class VisitTest {
    @TempDir
    static Path game;
    static String out;
    static String restart;
    static String journal;

    @BeforeAll
    static void play() throws Exception {
        out = Play.run(game, "/prototype plot create flat 5", "/prototype enter 1", "tick 40",
                "give minecraft:diamond 3", "/prototype leave", "/prototype enter 9", "/prototype enter 1", "inv",
                "/prototype status", "/prototype enter 1", "give minecraft:stone 5", "/prototype audit",
                "/prototype leave", "inv", "/prototype enter 1", "inv", "/prototype rescue Player",
                "/prototype status", "/prototype enter 1");
        restart = Play.run(game, "/prototype status", "inv");
        try (var files = Files.list(game.resolve("prototype"))) {
            journal = files.map(f -> {
                try {
                    return Files.readString(f);
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            }).collect(Collectors.joining());
        }
        Game.start(game);
    }

    @AfterAll
    static void stop() {
        Game.stop();
    }

    @AfterEach
    void leave() {
        Game.run("/prototype leave");
    }

    /** What the n-th typing of {@code line} printed. */
    static String reply(String out, String line, int n) {
        int at = -1;
        for (int i = 0; i < n; i++) at = out.indexOf("> " + line + "\n", at + 1);
        assertTrue(at >= 0, line + " #" + n + " in " + out);
        int from = at + line.length() + 3;
        int to = out.indexOf("> ", from);
        return out.substring(from, to < 0 ? out.length() : to);
    }

    /** Enters plot 1 in this JVM; the player is then in the workshop level with a visit. */
    static ServerPlayer visitor() {
        Game.run("/prototype enter 1");
        ServerPlayer p = Host.player();
        assertNotNull(Fence.visit(p));
        assertEquals(WorkshopLevels.OVERWORLD, p.level().dimension());
        return p;
    }

    static Vec3 bench() {
        var plot = PrototypeServer.of(Host.server()).plots().get(1).orElseThrow();
        return Vec3.atBottomCenterOf(plot.workshopBench().above());
    }

    @Test
    void enterGivesReasonsAndClearsTheBody() {
        assertTrue(reply(out, "/prototype enter 1", 1).contains("[chat] That plot is still being built."), out);
        assertTrue(reply(out, "/prototype enter 9", 1).contains("[chat] There is no such plot."), out);
        assertEquals("[inv] selected 0\n[inv] empty\n", reply(out, "inv", 1));
        assertTrue(reply(out, "/prototype enter 1", 3).contains("[chat] You are already in a workshop."), out);
        // The game mode is the survival one: nothing in the mod sets another inside.
        assertFalse(visitor().isCreative());
    }

    @Test
    void leaveBringsTheBodyBackAndKeepsTheKit() {
        assertTrue(reply(out, "/prototype leave", 1).contains("[chat] You are not in a workshop."), out);
        assertEquals("[inv] selected 0\n[inv] 0: 3 minecraft:diamond\n", reply(out, "inv", 2));
        assertEquals("[inv] selected 0\n[inv] 0: 5 minecraft:stone\n", reply(out, "inv", 3));
        ServerPlayer p = Host.player();
        Vec3 stood = p.position();
        visitor();
        Game.run("/prototype leave");
        assertEquals(Level.OVERWORLD, p.level().dimension());
        assertEquals(stood, p.position());
    }

    @Test
    void statusSaysInsideOrOutside() {
        assertTrue(reply(out, "/prototype status", 1).contains("[chat] You are in the workshop of plot 1."), out);
        assertTrue(reply(out, "/prototype status", 2).contains("[chat] You are not in a workshop."), out);
    }

    @Test
    void auditListsTheVisitorAndIsClean() {
        assertTrue(reply(out, "/prototype audit", 1).matches(
                "(?s)\\[chat] Player is visiting plot 1\\.\n.*\\[chat] Audit clean: no problems\\.\n"), out);
    }

    @Test
    void rescueTakesTheVisitorOutJournaled() {
        assertTrue(journal.contains("\"event\":\"visit.rescue\""), journal);
        assertTrue(reply(out, "/prototype status", 2).contains("not in a workshop"), out);
    }

    @Test
    void aVisitorCannotDieAndRespawnsAboveTheBench() {
        ServerPlayer p = visitor();
        Game.run("die");
        assertEquals(p.getMaxHealth(), p.getHealth());
        assertNotNull(Fence.visit(p));
        TeleportTransition t = PrototypeServer.of(Host.server()).respawnInside(p, TeleportTransition.DO_NOTHING);
        assertEquals(WorkshopLevels.OVERWORLD, t.newLevel().dimension());
        assertEquals(bench(), t.position());
    }

    @Test
    void aVisitorOutsideTheCellOrBelowTheWorldIsSetBack() {
        ServerPlayer p = visitor();
        Game.run("tp -100 -57 -100");
        Game.run("tick 10");
        assertEquals(bench(), p.position());
        Game.run("tp " + bench().x + " -300 " + bench().z);
        Game.run("tick 10");
        assertEquals(bench(), p.position());
    }

    @Test
    void theFenceLetsNoOtherMoveCrossAWorkshop() {
        MinecraftServer s = Host.server();
        ServerPlayer p = visitor();
        var shop = p.level();
        assertTrue(Fence.mayCross(p, shop, shop));
        assertTrue(Fence.mayCross(p, s.getLevel(Level.OVERWORLD), s.getLevel(Level.NETHER)));
        assertFalse(Fence.mayCross(p, shop, s.getLevel(Level.OVERWORLD)));
        assertFalse(Fence.mayCross(p, s.getLevel(Level.OVERWORLD), shop));
        assertFalse(Fence.mayCross(p, shop, s.getLevel(WorkshopLevels.END)));
    }

    @Test
    void aVisitorsSaveIsTheSnapshotAndAJoinRecovers() {
        assertTrue(reply(restart, "/prototype status", 1).contains("[chat] You are not in a workshop."), restart);
        assertEquals("[inv] selected 0\n[inv] 0: 3 minecraft:diamond\n", reply(restart, "inv", 1));
        assertTrue(journal.contains("\"event\":\"visit.recover\""), journal);

        ServerPlayer p = visitor();
        var save = TagValueOutput.createWithContext(ProblemReporter.DISCARDING, p.registryAccess());
        p.saveWithoutId(save);
        ListTag pearls = new ListTag();
        for (String dim : new String[] {"minecraft:overworld", "prototype:overworld"}) {
            CompoundTag pearl = new CompoundTag();
            pearl.putString("ender_pearl_dimension", dim);
            pearls.add(pearl);
        }
        save.buildResult().put("ender_pearls", pearls);
        SaveRewrite.apply(p, save);
        CompoundTag tag = save.buildResult();
        assertEquals(Fence.visit(p).snapshot().get("Inventory"), tag.get("Inventory"));
        assertTrue(tag.get("Inventory").toString().contains("diamond"), tag.toString());
        assertEquals("minecraft:overworld", tag.getStringOr("Dimension", ""));
        assertNotNull(tag.getCompoundOrEmpty("fabric:attachments").get("prototype:visit"), tag.toString());
        assertEquals(pearls.subList(0, 1), tag.getListOrEmpty("ender_pearls"));
    }
}
