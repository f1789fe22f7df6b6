// Stand-in for Minecraft's atlas manager: hands out the atlas of an id.
package net.minecraft.client.renderer.texture;

import net.minecraft.resources.Identifier;

public final class AtlasManager {
    public TextureAtlas getAtlasOrThrow(Identifier id) {
        return new TextureAtlas(id);
    }
}
