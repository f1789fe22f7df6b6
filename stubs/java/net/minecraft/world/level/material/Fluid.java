// Stand-in for Minecraft's Fluid: a kind of fluid, its source and flowing states, and its tags.
package net.minecraft.world.level.material;

import java.util.Set;

import net.minecraft.tags.TagKey;

public class Fluid {
    private final Set<TagKey<Fluid>> tags;
    private final FluidState source;
    private final FluidState flowing;

    Fluid(Set<TagKey<Fluid>> tags) {
        this.tags = tags;
        source = new FluidState(this, true);
        flowing = new FluidState(this, false);
    }

    public FluidState defaultFluidState() {
        return source;
    }

    public FluidState getSource() {
        return source;
    }

    public FluidState getFlowing() {
        return flowing;
    }

    public boolean is(TagKey<Fluid> tag) {
        return tags.contains(tag);
    }
}
