// Stand-in for Minecraft's BakedQuad: one face of a model, with its material (no vertices: nothing is drawn).
package net.minecraft.client.resources.model.geometry;

import com.mojang.blaze3d.platform.Transparency;

import net.minecraft.client.resources.model.sprite.Material;
import net.minecraft.core.Direction;

import org.jspecify.annotations.Nullable;

public record BakedQuad(Direction direction, MaterialInfo materialInfo) {

    /** The sprite, blending and tint of a quad; {@code flags} has bit 0 set for translucent ones. */
    public record MaterialInfo(Material.Baked sprite, Transparency transparency, int tintIndex, int flags) {
        public static MaterialInfo of(Material.Baked sprite, Transparency transparency, int tintIndex,
                @Nullable Object extra, int lightEmission) {
            return new MaterialInfo(sprite, transparency, tintIndex, transparency == Transparency.TRANSLUCENT ? 1 : 0);
        }
    }
}
