/*
 * Mixin-generated accessor and invokers for private ServerPlayer members; cast a ServerPlayer to
 * this interface to call them.
 */
package com.prototype.mixin;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.storage.ValueInput;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;
import org.spongepowered.asm.mixin.gen.Invoker;

/** Accessors into ServerPlayer internals. */
@Mixin(ServerPlayer.class)
public interface ServerPlayerAccess {
	/**
	 * Writes the private lastSentExp field directly; no getter is generated.
	 */
	@Accessor("lastSentExp")
	void prototype$setLastSentExp(int v);

	@Invoker("setShoulderEntityLeft")
	void prototype$setShoulderEntityLeft(CompoundTag t);

	@Invoker("setShoulderEntityRight")
	void prototype$setShoulderEntityRight(CompoundTag t);

	/**
	 * Runs the player's own additional-data reader on the given input.
	 */
	@Invoker("readAdditionalSaveData")
	void prototype$readAdditionalSaveData(ValueInput input);
}
