/*
 * Applies the fence to server players, whose teleport override is vetoed the same way as Entity's.
 * A player who dies during a fenced visit gets a respawn transition from PrototypeServer instead
 * of the vanilla spawn lookup.
 */
package com.prototype.mixin;

import com.prototype.fence.Fence;
import com.prototype.server.PrototypeServer;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.portal.TeleportTransition;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = ServerPlayer.class, priority = 500)
abstract class ServerPlayerFenceMixin {

	@Inject(method = "teleport(Lnet/minecraft/world/level/portal/TeleportTransition;)Lnet/minecraft/server/level/ServerPlayer;",
			at = @At("HEAD"), cancellable = true)
	private void prototype$veto(TeleportTransition tt, CallbackInfoReturnable<ServerPlayer> cir) {
		ServerPlayer self = (ServerPlayer) (Object) this;
		if (!Fence.mayCross(self, self.level(), tt.newLevel())) {
			// Null replaces the moved player and the vanilla teleport is skipped.
			cir.setReturnValue(null);
		}
	}

	/**
	 * A player on a fenced visit who dies comes back inside.
	 */
	@Inject(method = "findRespawnPositionAndUseSpawnBlock",
			at = @At("HEAD"), cancellable = true)
	private void prototype$respawnInside(boolean consumeSpawnBlock, TeleportTransition.PostTeleportTransition post,
			CallbackInfoReturnable<TeleportTransition> cir) {
		ServerPlayer self = (ServerPlayer) (Object) this;
		// Players with no fenced visit keep vanilla respawn.
		if (Fence.visit(self) == null) return;
		PrototypeServer s = PrototypeServer.of(self.level().getServer());
		TeleportTransition inside = s == null ? null : s.respawnInside(self, post);
		// If the server wrapper is missing or offers no inside transition, the vanilla respawn
		// logic runs unchanged.
		if (inside != null) cir.setReturnValue(inside);
	}
}
