package com.prototype.mixin;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.storage.TagValueOutput;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/** Read the saved result out of an output surface. */
@Mixin(TagValueOutput.class)
public interface TagValueOutputAccessor {
	/**
	 * This returns the backing tag itself, so edits to it change the output.
	 */
	@Accessor("output")
	CompoundTag prototype$output();
}
