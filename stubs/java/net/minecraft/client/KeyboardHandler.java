// Stand-in for Minecraft's KeyboardHandler: setting the clipboard prints each line of the text.
package net.minecraft.client;

import host.Host;

public class KeyboardHandler {
    public void setClipboard(String text) {
        for (String line : text.split("\n", -1)) Host.print("[clipboard] " + line);
    }
}
