// Stand-in for Minecraft's KeyboardHandler: the clipboard, kept as text; setting it prints each line.
package net.minecraft.client;

import host.Host;

public class KeyboardHandler {
    private String clipboard = "";

    public void setClipboard(String text) {
        clipboard = text;
        for (String line : text.split("\n", -1)) Host.print("[clipboard] " + line);
    }

    public String getClipboard() {
        return clipboard;
    }
}
