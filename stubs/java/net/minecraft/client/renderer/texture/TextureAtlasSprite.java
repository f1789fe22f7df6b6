// Stand-in for Minecraft's TextureAtlasSprite: a named sprite of an atlas (no pixels).
package net.minecraft.client.renderer.texture;

import net.minecraft.resources.Identifier;

public record TextureAtlasSprite(Identifier name) {}
