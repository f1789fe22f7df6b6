// Stand-in for Minecraft's Attribute: a named body value with its default.
package net.minecraft.world.entity.ai.attributes;

import net.minecraft.resources.Identifier;

public record Attribute(Identifier id, double defaultValue) {
}
