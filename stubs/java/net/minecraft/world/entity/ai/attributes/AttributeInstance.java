// Stand-in for Minecraft's AttributeInstance: one attribute's base value on an entity. Nothing here adds
// modifiers, so the value is the base value.
package net.minecraft.world.entity.ai.attributes;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.resources.Identifier;

public final class AttributeInstance {
    private final Attribute attribute;
    private double baseValue;

    public AttributeInstance(Attribute attribute) {
        this.attribute = attribute;
        this.baseValue = attribute.defaultValue();
    }

    public void setBaseValue(double value) {
        baseValue = value;
    }

    /**
     * Gives the base value unchanged; Minecraft also applies modifiers and clamps the result to
     * the attribute's range.
     */
    public double getValue() {
        return baseValue;
    }

    /**
     * An empty body; Minecraft's removes the modifiers.
     */
    public void removeModifiers() {
    }

    public Packed pack() {
        return new Packed(attribute, baseValue);
    }

    /** an attribute's saved base value */
    public record Packed(Attribute attribute, double baseValue) {
        private static final Codec<Attribute> ATTRIBUTE = Identifier.CODEC.comapFlatMap(id -> {
            Attribute a = Attributes.byId(id);
            return a == null ? DataResult.error(() -> "unknown attribute " + id) : DataResult.success(a);
        }, Attribute::id);

        public static final Codec<Packed> CODEC = RecordCodecBuilder.create(i -> i.group(
                ATTRIBUTE.fieldOf("id").forGetter(Packed::attribute),
                Codec.DOUBLE.fieldOf("base").forGetter(Packed::baseValue)
        ).apply(i, Packed::new));
    }
}
