// Stand-in for Minecraft's DamageSource: what hurt an entity, by kind.
package net.minecraft.world.damagesource;

public record DamageSource(String type) {
    public static final DamageSource GENERIC_KILL = new DamageSource("generic_kill");
}
