/*
 * Runs after every entity save and, for server players only, hands the finished output to
 * SaveRewrite.
 */
package com.prototype.mixin;

import com.prototype.fence.SaveRewrite;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.storage.ValueOutput;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Passes every player save through {@link SaveRewrite} after it is written.
 */
@Mixin(value = Entity.class, priority = 2000)
abstract class EntitySaveMixin {

	@Inject(method = "saveWithoutId", at = @At("TAIL"))
	private void prototype$saveSurvival(ValueOutput out, CallbackInfo ci) {
		// At TAIL the player's full data is already in out when SaveRewrite sees it; other
		// entities pass through untouched.
		if ((Object) this instanceof ServerPlayer p) SaveRewrite.apply(p, out);
	}
}
