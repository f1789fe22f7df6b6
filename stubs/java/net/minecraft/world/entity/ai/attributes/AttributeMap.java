// Stand-in for Minecraft's AttributeMap: an entity's attribute instances.
package net.minecraft.world.entity.ai.attributes;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jspecify.annotations.Nullable;

public final class AttributeMap {
    private final Map<Attribute, AttributeInstance> instances = new LinkedHashMap<>();

    public AttributeMap() {
        // Every attribute in Attributes.ALL gets an instance at its default, where Minecraft
        // builds the map from the entity type's attribute supplier.
        for (Attribute a : Attributes.ALL) instances.put(a, new AttributeInstance(a));
    }

    public @Nullable AttributeInstance getInstance(Attribute attribute) {
        return instances.get(attribute);
    }

    public double getValue(Attribute attribute) {
        AttributeInstance a = instances.get(attribute);
        return a == null ? attribute.defaultValue() : a.getValue();
    }

    public void resetBaseValue(Attribute attribute) {
        AttributeInstance a = instances.get(attribute);
        if (a != null) a.setBaseValue(attribute.defaultValue());
    }

    public List<AttributeInstance.Packed> pack() {
        return instances.values().stream().map(AttributeInstance::pack).toList();
    }

    public void apply(List<AttributeInstance.Packed> packed) {
        for (AttributeInstance.Packed p : packed) {
            AttributeInstance a = instances.get(p.attribute());
            if (a != null) a.setBaseValue(p.baseValue());
        }
    }
}
