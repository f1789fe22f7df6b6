// Stand-in for Minecraft's LivingEntity: health, effects, attributes and worn equipment, saved with the entity.
package net.minecraft.world.entity;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.resources.Identifier;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public abstract class LivingEntity extends Entity {
    private final AttributeMap attributes = new AttributeMap();
    private final Map<Identifier, MobEffectInstance> effects = new LinkedHashMap<>();
    protected final EntityEquipment equipment = new EntityEquipment();
    private float health;

    protected LivingEntity(Level level, UUID uuid) {
        super(level, uuid);
        health = getMaxHealth();
    }

    public AttributeMap getAttributes() {
        return attributes;
    }

    public float getHealth() {
        return health;
    }

    public void setHealth(float health) {
        this.health = Math.clamp(health, 0, getMaxHealth());
    }

    public float getMaxHealth() {
        return (float) attributes.getValue(Attributes.MAX_HEALTH);
    }

    @Override
    public boolean isAlive() {
        // Only health decides here; Minecraft's also counts an entity that has been removed as not
        // alive.
        return health > 0;
    }

    /** Adds the effect, replacing one of the same kind; true. */
    public boolean addEffect(MobEffectInstance effect) {
        // Minecraft instead updates an existing instance of the same kind and can refuse an effect
        // the entity cannot have.
        effects.put(effect.effect(), effect);
        return true;
    }

    public boolean removeAllEffects() {
        boolean any = !effects.isEmpty();
        effects.clear();
        return any;
    }

    public Collection<MobEffectInstance> getActiveEffects() {
        return Collections.unmodifiableCollection(effects.values());
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput out) {
        out.putFloat("Health", health);
        if (!effects.isEmpty()) out.store("active_effects", MobEffectInstance.CODEC.listOf(), List.copyOf(effects.values()));
        out.store("attributes", AttributeInstance.Packed.CODEC.listOf(), attributes.pack());
        if (!equipment.isEmpty()) out.store("equipment", EntityEquipment.CODEC, equipment);
    }

    /** Reads the body back; effects are added to the current ones, as a save read does. */
    @Override
    protected void readAdditionalSaveData(ValueInput in) {
        in.read("attributes", AttributeInstance.Packed.CODEC.listOf()).ifPresent(attributes::apply);
        in.read("active_effects", MobEffectInstance.CODEC.listOf()).ifPresent(l -> l.forEach(this::addEffect));
        equipment.setAll(in.read("equipment", EntityEquipment.CODEC).orElseGet(EntityEquipment::new));
        health = in.getFloatOr("Health", getMaxHealth());
    }
}
