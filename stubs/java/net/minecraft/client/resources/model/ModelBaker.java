// Stand-in for Minecraft's ModelBaker: only its interner, which baking passes vectors and materials through.
package net.minecraft.client.resources.model;

import net.minecraft.client.resources.model.geometry.BakedQuad;

import org.joml.Vector3fc;

public interface ModelBaker {
    interface Interner {
        Vector3fc vector(Vector3fc v);

        BakedQuad.MaterialInfo materialInfo(BakedQuad.MaterialInfo info);
    }
}
