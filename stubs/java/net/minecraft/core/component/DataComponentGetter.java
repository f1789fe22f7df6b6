// Stand-in for Minecraft's DataComponentGetter: reads typed components.
package net.minecraft.core.component;

import org.jspecify.annotations.Nullable;

public interface DataComponentGetter {
    <T> @Nullable T get(DataComponentType<? extends T> type);
}
