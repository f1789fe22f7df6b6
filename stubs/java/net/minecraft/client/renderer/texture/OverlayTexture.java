// Stand-in for Minecraft's OverlayTexture: the "no overlay" value passed with block submits.
package net.minecraft.client.renderer.texture;

public final class OverlayTexture {
    public static final int NO_OVERLAY = 0;

    private OverlayTexture() {}
}
