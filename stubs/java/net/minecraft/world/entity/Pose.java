// Stand-in for Minecraft's Pose: an entity's body pose (eye height depends on it).
package net.minecraft.world.entity;

public enum Pose { STANDING, CROUCHING }
