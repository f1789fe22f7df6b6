// Stand-in for Minecraft's FaceBakery: bakes one face of a box into a quad (plain: the quad keeps its side and
// material, no vertices are computed).
package net.minecraft.client.resources.model.cuboid;

import com.mojang.math.Quadrant;

import net.minecraft.client.renderer.block.dispatch.ModelState;
import net.minecraft.client.resources.model.ModelBaker;
import net.minecraft.client.resources.model.geometry.BakedQuad;
import net.minecraft.core.Direction;

import org.joml.Vector3fc;
import org.jspecify.annotations.Nullable;

public final class FaceBakery {
    public static BakedQuad bakeQuad(ModelBaker.Interner interner, Vector3fc from, Vector3fc to, CuboidFace.UVs uvs,
            Quadrant uvRotation, BakedQuad.MaterialInfo material, Direction face, ModelState state,
            @Nullable Object extra) {
        return new BakedQuad(face, interner.materialInfo(material));
    }
}
