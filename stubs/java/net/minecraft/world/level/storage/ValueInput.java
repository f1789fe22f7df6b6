// Stand-in for Minecraft's ValueInput: reads back what a ValueOutput wrote, with defaults for missing keys.
package net.minecraft.world.level.storage;

import com.mojang.serialization.Codec;

import java.util.Optional;

public interface ValueInput {
    int getIntOr(String key, int fallback);

    float getFloatOr(String key, float fallback);

    double getDoubleOr(String key, double fallback);

    /** Decodes the value under the key; empty when missing or undecodable. */
    <T> Optional<T> read(String key, Codec<T> codec);
}
