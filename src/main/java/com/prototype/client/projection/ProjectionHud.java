/*
 * Registers a HUD element that builds a list of colored text lines each frame, stacks them at the
 * top of the screen, then adds a centered label below the crosshair. While carrying, the lines are
 * the carry status and optional hints. Otherwise they are one progress line per HUD-shown
 * projection when projections are enabled, a layer line for the focused projection, and hints that
 * depend on being in the workshop. Every line sits on a translucent black backing placed by the
 * HUD position setting.
 */
package com.prototype.client.projection;

import com.prototype.Prototype;
import com.prototype.client.ClientSettings;
import com.prototype.client.ClientTemplates;
import com.prototype.client.PrototypeClient;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.hud.VanillaHudElements;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

/** HUD lines: carry status, per-projection progress, hints and the looked-at ghost's block. */
public final class ProjectionHud {
    /**
     * Used both as the side inset for left and right alignment and as the starting y of the first
     * line.
     */
    private static final int MARGIN = 4;
    private static final int STATUS = 0xFFE8DCF8;
    private static final int ACCENT = 0xFFC79AF5;
    private static final int HINT = 0xFFB8B8B8;

    private ProjectionHud() {}

    /**
     * Attaches extract as a HUD element ordered before the vanilla chat element.
     */
    public static void register() {
        HudElementRegistry.attachElementBefore(VanillaHudElements.CHAT, Prototype.id("projection"), ProjectionHud::extract);
    }

    /** A placed template's name, falling back to its numeric id. */
    public static String name(int templateId) {
        // Linear scan of the client template list where the first matching id wins; with no match,
        // id 7 gives "#7".
        for (var e : ClientTemplates.list()) if (e.id() == templateId) return e.name();
        return "#" + templateId;
    }

    private record Line(Component text, int color) {}

    private static void extract(GuiGraphicsExtractor g, DeltaTracker delta) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return;
        List<Line> lines = new ArrayList<>();
        // Hints need both the setting enabled and the player holding the square.
        boolean hints = ClientSettings.squareHints() && Carry.holdingSquare(mc.player);
        if (Carry.carrying()) {
            lines.add(new Line(Component.translatable("prototype.hud.carrying", Carry.carriedName()), ACCENT));
            if (hints) {
                lines.add(new Line(Component.translatable("prototype.hud.carrying.move"), HINT));
                lines.add(new Line(Component.translatable("prototype.hud.carrying.clicks"), HINT));
            }
        } else {
            if (Projections.enabled()) {
                Projection focus = Projections.focus();
                List<Projection> shown = Projections.hudShown();
                for (Projection p : shown) {
                    // The name is compared across all shown projections, so two placements of one
                    // template both get a location label: 0 blocks away gives the "here" form, 35
                    // gives the "away" form with 35.
                    String name = name(p.placement.templateId());
                    // A second placement of the same template needs a disambiguating location:
                    // here or how far away.
                    Object label = shown.stream().filter(o -> name(o.placement.templateId()).equals(name)).count() < 2
                            ? name
                            : Projections.blocksAway(p) == 0
                                    ? Component.translatable("prototype.hud.name_here", name)
                                    : Component.translatable("prototype.hud.name_away", name, Projections.blocksAway(p));
                    // Progress is rounded to a whole percent, so 0.456 shows as 46.
                    lines.add(new Line(Component.translatable("prototype.hud.progress",
                            label, Math.round(p.progress() * 100), p.missing(), p.wrong()), STATUS));
                    // Only the focused projection gets a layer line, and only when layer mode is
                    // not ALL.
                    if (p == focus && Projections.layerMode() != Projections.LayerMode.ALL) {
                        int layer = Projections.layer();
                        // The key suffix comes from the lowercased mode name, and the layer is
                        // shown 1-based, so layer 0 of 10 reads as 1 of 10.
                        lines.add(new Line(Component.translatable("prototype.hud.layer." + Projections.layerMode().name().toLowerCase(Locale.ROOT),
                                layer + 1, p.layers(), Math.round(p.layerProgress(layer) * 100)), ACCENT));
                    }
                }
            }
            if (hints) {
                // Hints differ inside the workshop and outside it.
                if (PrototypeClient.inWorkshop(mc)) {
                    lines.add(new Line(Component.translatable("prototype.hint.inside.mark"), HINT));
                    lines.add(new Line(Component.translatable("prototype.hint.inside.save"), HINT));
                } else lines.add(new Line(Component.translatable(Projections.visible().isEmpty()
                        ? "prototype.hint.outside.none" : "prototype.hint.outside.pick"), HINT));
            }
        }
        net.minecraft.client.gui.Font font = mc.font;
        int screenW = g.guiWidth();
        int y = MARGIN;
        for (Line l : lines) {
            int w = font.width(l.text());
            // TOP_CENTER centers each line on its own width, so lines of different lengths do not
            // share a left edge.
            int x = switch (ClientSettings.hudPosition()) {
                case TOP_LEFT -> MARGIN;
                case TOP_CENTER -> (screenW - w) / 2;
                case TOP_RIGHT -> screenW - MARGIN - w;
            };
            // The backing pads the text by 2 pixels and ends at y+9, and lines step by 12, which
            // leaves a 1-pixel gap between backings.
            g.fill(x - 2, y - 2, x + w + 2, y + 9, 0x80000000);
            g.text(font, l.text(), x, y, l.color(), true);
            y += 12;
        }
        // The looked-at ghost's wanted block, below the crosshair while no screen is open.
        GhostLook.Found look = GhostLook.current();
        // The look label is hidden while any screen is open.
        if (look != null && mc.gui.screen() == null) {
            // A wrong block wraps the description in the "wants" text and draws it in red instead
            // of the status color.
            Component c = look.wrong()
                    ? Component.translatable("prototype.look.wants", GhostLook.describe(look.want()))
                    : GhostLook.describe(look.want());
            int w = font.width(c);
            int x = (screenW - w) / 2;
            int cy = g.guiHeight() / 2 + 10;
            g.fill(x - 2, cy - 2, x + w + 2, cy + 9, 0x80000000);
            g.text(font, c, x, cy, look.wrong() ? 0xFFFF9A9A : STATUS, true);
        }
    }
}
