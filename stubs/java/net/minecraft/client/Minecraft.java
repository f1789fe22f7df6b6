// Stand-in for Minecraft's client: the one game instance, with the player and level it shows, the open screen,
// the options, font, clipboard, mouse and the plain model and atlas managers. host.client.ClientSide creates and runs it.
package net.minecraft.client;

import java.io.File;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.texture.AtlasManager;
import net.minecraft.client.resources.model.ModelManager;

import org.jspecify.annotations.Nullable;

public final class Minecraft {
    private static @Nullable Minecraft instance;

    public final File gameDirectory;
    public final Options options = new Options();
    public final Font font = new Font();
    public final KeyboardHandler keyboardHandler = new KeyboardHandler();
    public final MouseHandler mouseHandler = new MouseHandler(this);
    public final Gui gui = new Gui(this);
    public @Nullable LocalPlayer player;
    public @Nullable ClientLevel level;
    private final AtlasManager atlasManager = new AtlasManager();
    private final ModelManager modelManager = new ModelManager();

    /** Host side: the game in {@code gameDirectory}; it becomes the instance. */
    public Minecraft(File gameDirectory) {
        this.gameDirectory = gameDirectory;
        instance = this;
    }

    public static Minecraft getInstance() {
        if (instance == null) throw new IllegalStateException("the client has not been started");
        return instance;
    }

    public boolean hasShiftDown() {
        return options.keyShift.isDown();
    }

    public AtlasManager getAtlasManager() {
        return atlasManager;
    }

    public ModelManager getModelManager() {
        return modelManager;
    }
}
