// Stand-in for Minecraft's DyeColor: the sixteen dye colours, by name.
package net.minecraft.world.item;

import java.util.Locale;
import java.util.Optional;

import net.minecraft.util.StringRepresentable;

public enum DyeColor implements StringRepresentable {
    WHITE, ORANGE, MAGENTA, LIGHT_BLUE, YELLOW, LIME, PINK, GRAY, LIGHT_GRAY, CYAN, PURPLE, BLUE, BROWN, GREEN, RED, BLACK;

    @Override
    public String getSerializedName() {
        return name().toLowerCase(Locale.ROOT);
    }

    /**
     * Minecraft's byName takes a fallback colour instead of returning Optional.
     */
    public static Optional<DyeColor> byName(String name) {
        for (DyeColor c : values()) if (c.getSerializedName().equals(name)) return Optional.of(c);
        return Optional.empty();
    }
}
