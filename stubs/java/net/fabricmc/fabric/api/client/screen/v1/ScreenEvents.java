// Stand-in for Fabric API's ScreenEvents: AFTER_INIT runs after any screen's init, with the screen's size.
package net.fabricmc.fabric.api.client.screen.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;

public final class ScreenEvents {
    public static final Event<AfterInit> AFTER_INIT =
            new Event<>(ls -> (mc, screen, w, h) -> ls.forEach(l -> l.afterInit(mc, screen, w, h)));

    public interface AfterInit {
        void afterInit(Minecraft client, Screen screen, int scaledWidth, int scaledHeight);
    }
}
