// Stand-in for Minecraft's LevelRenderState: per-frame level render data.
package net.minecraft.client.renderer.state;

public class LevelRenderState {
    public CameraRenderState cameraRenderState = new CameraRenderState();
}
