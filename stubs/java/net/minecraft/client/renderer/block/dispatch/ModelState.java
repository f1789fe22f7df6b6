// Stand-in for Minecraft's ModelState: how a model is turned while baking (plain: no members are called).
package net.minecraft.client.renderer.block.dispatch;

public interface ModelState {}
