// Stand-in for Minecraft's Abilities: what a player's game mode lets it do (fly, build instantly, ...).
package net.minecraft.world.entity.player;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

public final class Abilities {
    public boolean invulnerable;
    public boolean flying;
    public boolean mayfly;
    public boolean instabuild;
    public boolean mayBuild = true;
    private float flyingSpeed = 0.05F;
    private float walkingSpeed = 0.1F;

    public Packed pack() {
        return new Packed(invulnerable, flying, mayfly, instabuild, mayBuild, flyingSpeed, walkingSpeed);
    }

    public void apply(Packed p) {
        invulnerable = p.invulnerable();
        flying = p.flying();
        mayfly = p.mayFly();
        instabuild = p.instabuild();
        mayBuild = p.mayBuild();
        flyingSpeed = p.flyingSpeed();
        walkingSpeed = p.walkingSpeed();
    }

    /** the saved form, "abilities" in a player's save */
    public record Packed(boolean invulnerable, boolean flying, boolean mayFly, boolean instabuild, boolean mayBuild,
            float flyingSpeed, float walkingSpeed) {
        public static final Codec<Packed> CODEC = RecordCodecBuilder.create(i -> i.group(
                Codec.BOOL.fieldOf("invulnerable").forGetter(Packed::invulnerable),
                Codec.BOOL.fieldOf("flying").forGetter(Packed::flying),
                Codec.BOOL.fieldOf("mayfly").forGetter(Packed::mayFly),
                Codec.BOOL.fieldOf("instabuild").forGetter(Packed::instabuild),
                Codec.BOOL.fieldOf("mayBuild").forGetter(Packed::mayBuild),
                Codec.FLOAT.fieldOf("flySpeed").forGetter(Packed::flyingSpeed),
                Codec.FLOAT.fieldOf("walkSpeed").forGetter(Packed::walkingSpeed)
        ).apply(i, Packed::new));
    }
}
