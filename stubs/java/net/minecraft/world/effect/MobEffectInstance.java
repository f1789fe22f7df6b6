// Stand-in for Minecraft's MobEffectInstance: an effect (by id) with its remaining duration and amplifier.
package net.minecraft.world.effect;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.resources.Identifier;

public record MobEffectInstance(Identifier effect, int duration, int amplifier) {
    /**
     * Unlike Minecraft's codec, the ambient, show_particles and show_icon fields are neither read
     * nor written here.
     */
    public static final Codec<MobEffectInstance> CODEC = RecordCodecBuilder.create(i -> i.group(
            Identifier.CODEC.fieldOf("id").forGetter(MobEffectInstance::effect),
            Codec.INT.optionalFieldOf("duration", 0).forGetter(MobEffectInstance::duration),
            Codec.INT.optionalFieldOf("amplifier", 0).forGetter(MobEffectInstance::amplifier)
    ).apply(i, MobEffectInstance::new));
}
