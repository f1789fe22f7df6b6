// Stand-in for Fabric API's LevelRenderContext: what a level render listener gets for one frame; the collector
// counts what is submitted.
package net.fabricmc.fabric.api.client.rendering.v1.level;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.state.LevelRenderState;

import org.jspecify.annotations.Nullable;

public record LevelRenderContext(@Nullable PoseStack poseStack, LevelRenderState levelState,
        SubmitNodeCollector submitNodeCollector) {}
