// Stand-in for Minecraft's GuiGraphicsExtractor: what a screen or HUD element draws is recorded as text, in
// drawing order; fills, item icons and tooltips draw nothing.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;

public class GuiGraphicsExtractor {
    private final int width;
    private final int height;
    private final List<String> texts = new ArrayList<>();

    public GuiGraphicsExtractor(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int guiWidth() {
        return width;
    }

    public int guiHeight() {
        return height;
    }

    public void text(Font font, String text, int x, int y, int color) {
        texts.add(text);
    }

    public void text(Font font, Component text, int x, int y, int color) {
        texts.add(text.getString());
    }

    public void text(Font font, Component text, int x, int y, int color, boolean shadow) {
        texts.add(text.getString());
    }

    public void text(Font font, FormattedCharSequence text, int x, int y, int color) {
        texts.add(text.text());
    }

    public void centeredText(Font font, Component text, int x, int y, int color) {
        texts.add(text.getString());
    }

    public void fill(int x0, int y0, int x1, int y1, int color) {}

    public void item(ItemStack stack, int x, int y) {}

    public void setTooltipForNextFrame(Component text, int mouseX, int mouseY) {}

    /** Host hook: the texts drawn so far. */
    public List<String> texts() {
        return texts;
    }
}
