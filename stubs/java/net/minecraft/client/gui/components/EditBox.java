// Stand-in for Minecraft's EditBox: a text field that keeps its text within a maximum length and tells its
// responder of every change.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.network.chat.Component;

import org.jspecify.annotations.Nullable;

public class EditBox extends AbstractWidget {
    private String value = "";
    private int maxLength = 32;
    private boolean focused;
    private @Nullable Consumer<String> responder;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
        if (value.length() > maxLength) change(value.substring(0, maxLength));
    }

    public void setHint(Component hint) {}

    public void setResponder(@Nullable Consumer<String> responder) {
        this.responder = responder;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String text) {
        change(text.length() > maxLength ? text.substring(0, maxLength) : text);
    }

    /** Types {@code text} at the end, as far as the maximum length allows. */
    public void insertText(String text) {
        setValue(value + text.substring(0, Math.min(text.length(), Math.max(0, maxLength - value.length()))));
    }

    public boolean isFocused() {
        return focused;
    }

    public void setFocused(boolean focused) {
        this.focused = focused;
    }

    private void change(String next) {
        if (next.equals(value)) return;
        value = next;
        if (responder != null) responder.accept(next);
    }
}
