// Stand-in for Minecraft's LevelRenderState: the state a level frame is drawn from; here only the camera.
package net.minecraft.client.renderer.state;

public final class LevelRenderState {
    public final CameraRenderState cameraRenderState;

    public LevelRenderState(CameraRenderState camera) {
        this.cameraRenderState = camera;
    }
}
