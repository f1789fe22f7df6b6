// Stand-in for Fabric API's HudElementRegistry: keeps the attached HUD elements in order; the launcher's frame
// runs them. The game's own elements draw nothing here, so "before X" keeps registration order.
package net.fabricmc.fabric.api.client.rendering.v1.hud;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.resources.Identifier;

public final class HudElementRegistry {
    private static final Map<Identifier, HudElement> ELEMENTS = new LinkedHashMap<>();

    public static void attachElementBefore(Identifier beforeThis, Identifier id, HudElement element) {
        if (ELEMENTS.putIfAbsent(id, element) != null) throw new IllegalArgumentException("HUD element " + id + " twice");
    }

    /** Host hook: draws every element once. */
    public static void extractAll(GuiGraphicsExtractor graphics, DeltaTracker delta) {
        for (HudElement e : ELEMENTS.values()) e.extractRenderState(graphics, delta);
    }
}
