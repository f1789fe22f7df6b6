/*
 * Hooks Entity's generic teleport and its portal path so Fence.mayCross can refuse a change of
 * level, and shuts portals off entirely while the entity stands in a workshop level. Both teleport
 * hooks ask Fence with the current level and the transition's target level, and portals are also
 * stopped earlier, at canUsePortal.
 */
package com.prototype.mixin;

import com.prototype.fence.Fence;
import com.prototype.world.WorkshopLevels;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.portal.TeleportTransition;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Lets the fence veto an entity's dimension change through
 * {@link Entity#teleport} and through portals.
 */
@Mixin(value = Entity.class, priority = 500)
abstract class EntityFenceMixin {

	/**
	 * Shadowed so the injectors can read the entity's current level.
	 */
	@Shadow
	public abstract Level level();

	@Inject(method = "teleport(Lnet/minecraft/world/level/portal/TeleportTransition;)Lnet/minecraft/world/entity/Entity;",
			at = @At("HEAD"), cancellable = true)
	private void prototype$veto(TeleportTransition tt, CallbackInfoReturnable<Entity> cir) {
		if (!Fence.mayCross((Entity) (Object) this, this.level(), tt.newLevel())) {
			// Setting a return value on this cancellable HEAD hook skips the vanilla teleport and
			// gives callers null instead of the moved entity.
			cir.setReturnValue(null);
		}
	}

	/**
	 * No portals in workshops.
	 */
	@Inject(method = "canUsePortal", at = @At("HEAD"), cancellable = true)
	private void prototype$noPortals(boolean ignorePassenger, CallbackInfoReturnable<Boolean> cir) {
		if (WorkshopLevels.isWorkshop(this.level())) cir.setReturnValue(false);
	}

	/**
	 * Cancels portal trips out of a workshop and trips the fence does not allow.
	 */
	@Inject(method = "teleportToPortalDestination", at = @At("HEAD"), cancellable = true)
	private void prototype$noPortalTrip(ServerLevel destination,
			TeleportTransition tt, CallbackInfo ci) {
		// The workshop check comes first, so a trip out of a workshop is cancelled without
		// consulting Fence at all.
		if (WorkshopLevels.isWorkshop(this.level())
				|| !Fence.mayCross((Entity) (Object) this, this.level(), tt.newLevel())) {
			ci.cancel();
		}
	}
}
