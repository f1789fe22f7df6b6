// Stand-in for Minecraft's StructureTemplateManager: only a parameter type of the structure stage.
package net.minecraft.world.level.levelgen.structure.templatesystem;

public final class StructureTemplateManager {
}
