// Stand-in for Minecraft's Component: a piece of chat/UI text, literal or translated through the
// en_us lang files on the class path, with a style and appended siblings.
package net.minecraft.network.chat;

import java.util.List;

import org.jspecify.annotations.Nullable;

public interface Component {

    /** the text as shown: own contents resolved, then every sibling's */
    String getString();

    Style getStyle();

    List<Component> getSiblings();

    /** the contents alone, without style or siblings */
    MutableComponent plainCopy();

    /** contents, style and siblings */
    MutableComponent copy();

    static MutableComponent literal(String text) {
        return new MutableComponent(null, text, new Object[0]);
    }

    static MutableComponent empty() {
        return literal("");
    }

    /** args fill %s / %1$s; a Component argument shows its string */
    static MutableComponent translatable(String key, Object... args) {
        return new MutableComponent(key, null, args);
    }

    /** as translatable, showing fallback (not the key) when the key is missing */
    static MutableComponent translatableWithFallback(String key, @Nullable String fallback, Object... args) {
        return new MutableComponent(key, fallback, args);
    }
}
