// Stand-in for Minecraft's BlockModelFeatureRenderer: holds the block-model submit the mod hands to the collector.
package net.minecraft.client.renderer.feature;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.List;

import net.minecraft.client.renderer.block.dispatch.BlockStateModelPart;
import net.minecraft.client.renderer.rendertype.RenderType;

import org.jspecify.annotations.Nullable;

public final class BlockModelFeatureRenderer {
    /** One block model to draw at a pose; {@code extra} is an optional hook the mod leaves null. */
    public record Submit(PoseStack.Pose pose, RenderType renderType, List<BlockStateModelPart> parts, int[] tints,
            int light, int overlay, int color, @Nullable Object extra) {}
}
