// Stand-in for the part of Minecraft's Gui that holds the open screen: opening one closes the old one and
// initialises the new one at the stand-in's GUI size.
package net.minecraft.client.gui;

import host.Host;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;

import org.jspecify.annotations.Nullable;

public class Gui {
    /** The scaled GUI size every screen and the HUD get. */
    public static final int WIDTH = 400;
    public static final int HEIGHT = 240;

    private final Minecraft minecraft;
    private @Nullable Screen screen;

    public Gui(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public @Nullable Screen screen() {
        return screen;
    }

    public void setScreen(@Nullable Screen next) {
        Screen old = screen;
        screen = next;
        if (old != null) old.removed();
        if (next != null) {
            Host.print("[screen] " + next.getTitle().getString());
            next.init(minecraft, WIDTH, HEIGHT);
        }
    }
}
