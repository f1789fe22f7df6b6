// Stand-in for Minecraft's CommandBuildContext: only a parameter type of command registration.
package net.minecraft.commands;

public interface CommandBuildContext {
}
