package com.prototype.mixin;

import com.prototype.client.projection.Carry;

import net.minecraft.client.MouseHandler;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * The mouse wheel moves a carried set nearer or farther instead of changing the
 * hotbar slot.
 */
@Mixin(MouseHandler.class)
abstract class MouseHandlerMixin {

	@Inject(method = "onScroll", at = @At("HEAD"), cancellable = true)
	private void prototype$carryScroll(long window, double dx, double dy, CallbackInfo ci) {
		// Only while carrying does the scroll stop here.
		if (Carry.scroll(dy)) ci.cancel();
	}
}
