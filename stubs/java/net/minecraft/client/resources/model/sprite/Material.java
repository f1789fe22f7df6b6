// Stand-in for Minecraft's Material: only its baked form, a sprite with one flag.
package net.minecraft.client.resources.model.sprite;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;

public final class Material {
    public record Baked(TextureAtlasSprite sprite, boolean flag) {}
}
