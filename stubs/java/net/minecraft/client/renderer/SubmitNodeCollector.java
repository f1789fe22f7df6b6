// Stand-in for Minecraft's SubmitNodeCollector (with Fabric's custom submits): nothing is drawn, each submit
// is counted by kind so a frame can report what it submitted.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import net.fabricmc.fabric.api.client.rendering.v1.SubmitRenderPhases;
import net.minecraft.client.renderer.feature.BlockModelFeatureRenderer;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class SubmitNodeCollector {
    private int outlines;
    private int custom;

    public void submitShapeOutline(PoseStack pose, VoxelShape shape, RenderType type, int color, float width,
            boolean throughWalls) {
        outlines++;
    }

    public void submitCustom(SubmitRenderPhases phase, BlockModelFeatureRenderer.Submit submit) {
        custom++;
    }

    /** Host hook: shape outlines submitted. */
    public int outlines() {
        return outlines;
    }

    /** Host hook: custom geometry (block models) submitted. */
    public int custom() {
        return custom;
    }
}
