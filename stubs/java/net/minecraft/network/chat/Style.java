// Stand-in for Minecraft's Style: the formats and click event of a piece of text. Nothing is drawn,
// so the style is only carried along.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;

import org.jspecify.annotations.Nullable;

public record Style(List<ChatFormatting> formats, @Nullable ClickEvent clickEvent) {

    public static final Style EMPTY = new Style(List.of(), null);

    public Style applyFormat(ChatFormatting format) {
        List<ChatFormatting> f = new ArrayList<>(formats);
        f.add(format);
        return new Style(List.copyOf(f), clickEvent);
    }

    public Style withClickEvent(@Nullable ClickEvent event) {
        return new Style(formats, event);
    }
}
