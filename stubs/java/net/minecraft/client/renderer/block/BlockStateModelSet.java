// Stand-in for Minecraft's BlockStateModelSet: every block state gets one plain cube model, a quad per side,
// so a submitted block model has parts to count (no pixels are drawn).
package net.minecraft.client.renderer.block;

import com.mojang.blaze3d.platform.Transparency;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.renderer.block.dispatch.BlockStateModel;
import net.minecraft.client.renderer.block.dispatch.BlockStateModelPart;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.geometry.BakedQuad;
import net.minecraft.client.resources.model.sprite.Material;
import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;

public final class BlockStateModelSet {
    private static final Material.Baked SPRITE =
            new Material.Baked(new TextureAtlasSprite(Identifier.withDefaultNamespace("block/stone")), false);
    private static final BlockStateModelPart CUBE = cube();
    private static final BlockStateModel MODEL = new BlockStateModel() {
        // The random source is ignored here; Minecraft uses it to pick among a state's weighted
        // variants.
        @Override
        public void collectParts(RandomSource random, List<BlockStateModelPart> out) {
            out.add(CUBE);
        }

        @Override
        public Material.Baked particleMaterial() {
            return SPRITE;
        }
    };

    /**
     * The state is ignored here: every state gets the same stone cube, whereas Minecraft returns
     * the baked model for that state.
     */
    public BlockStateModel get(BlockState state) {
        return MODEL;
    }

    private static BlockStateModelPart cube() {
        BakedQuad.MaterialInfo info = BakedQuad.MaterialInfo.of(SPRITE, Transparency.NONE, -1, null, 0);
        Map<Direction, List<BakedQuad>> faces = new EnumMap<>(Direction.class);
        for (Direction d : Direction.values()) faces.put(d, List.of(new BakedQuad(d, info)));
        return new BlockStateModelPart() {
            @Override
            public List<BakedQuad> getQuads(@Nullable Direction side) {
                return side == null ? List.of() : faces.get(side);
            }

            @Override
            public boolean useAmbientOcclusion() {
                return true;
            }

            @Override
            public Material.Baked particleMaterial() {
                return SPRITE;
            }

            @Override
            public int materialFlags() {
                return info.flags();
            }
        };
    }
}
