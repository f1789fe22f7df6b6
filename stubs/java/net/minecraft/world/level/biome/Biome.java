// Stand-in for Minecraft's Biome: a named biome. Holders are interned by id, so any id decodes.
package net.minecraft.world.level.biome;

import com.mojang.serialization.Codec;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.Holder;
import net.minecraft.resources.Identifier;

public final class Biome {
    private static final Map<Identifier, Holder<Biome>> BY_ID = new ConcurrentHashMap<>();

    /** a biome by its id, written as the id */
    public static final Codec<Holder<Biome>> CODEC = Identifier.CODEC.xmap(Biome::byId, h -> h.value().id());

    private final Identifier id;

    private Biome(Identifier id) {
        this.id = id;
    }

    public Identifier id() {
        return id;
    }

    public static Holder<Biome> byId(Identifier id) {
        return BY_ID.computeIfAbsent(id, i -> Holder.direct(new Biome(i)));
    }

    public static Holder<Biome> byName(String id) {
        return byId(Identifier.parse(id));
    }
}
