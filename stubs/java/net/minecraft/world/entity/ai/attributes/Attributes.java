// Stand-in for Minecraft's Attributes: the attributes a player has here.
package net.minecraft.world.entity.ai.attributes;

import java.util.List;

import net.minecraft.resources.Identifier;

import org.jspecify.annotations.Nullable;

public final class Attributes {
    /**
     * Unlike Minecraft's, this attribute has no 1 to 1024 range.
     */
    public static final Attribute MAX_HEALTH = new Attribute(Identifier.withDefaultNamespace("max_health"), 20);

    public static final List<Attribute> ALL = List.of(MAX_HEALTH);

    public static @Nullable Attribute byId(Identifier id) {
        return ALL.stream().filter(a -> a.id().equals(id)).findFirst().orElse(null);
    }
}
