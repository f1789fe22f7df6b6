// Stand-in for Minecraft's TextureAtlas: answers a sprite for any name (no pixels are loaded).
package net.minecraft.client.renderer.texture;

import net.minecraft.resources.Identifier;

public record TextureAtlas(Identifier location) {
    public TextureAtlasSprite getSprite(Identifier name) {
        return new TextureAtlasSprite(name);
    }
}
