// Stand-in for Minecraft's EquipmentSlot: the worn and off-hand slots.
package net.minecraft.world.entity;

public enum EquipmentSlot { FEET, LEGS, CHEST, HEAD, OFFHAND }
