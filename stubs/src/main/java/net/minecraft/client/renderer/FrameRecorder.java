// Stand-in for the level renderer's submit stage: records what a frame would draw.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.renderer.block.BlockModelRenderState;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.world.level.block.state.BlockState;
import org.joml.Vector3f;

public class FrameRecorder implements SubmitNodeCollector {
    public final List<BlockModel> blockModels = new ArrayList<>();
    public final List<Geometry> geometry = new ArrayList<>();

    @Override
    public void submitCustomGeometry(PoseStack poseStack, RenderType renderType, CustomGeometryRenderer renderer) {
        int[] count = {0};
        // Minecraft's collectors queue the renderer and draw later, but this one runs it at once
        // into a consumer that drops every attribute and counts only addVertex calls.
        VertexConsumer counter = new VertexConsumer() {
            public VertexConsumer addVertex(PoseStack.Pose pose, float x, float y, float z) {
                count[0]++;
                return this;
            }

            public VertexConsumer setColor(int r, int g, int b, int a) {
                return this;
            }

            public VertexConsumer setUv(float u, float v) {
                return this;
            }

            public VertexConsumer setOverlay(int overlay) {
                return this;
            }

            public VertexConsumer setLight(int light) {
                return this;
            }

            public VertexConsumer setNormal(PoseStack.Pose pose, float x, float y, float z) {
                return this;
            }
        };
        renderer.render(poseStack.last(), counter);
        geometry.add(new Geometry(renderType.toString(), count[0]));
    }

    @Override
    public void submitBlockModel(PoseStack poseStack, BlockModelRenderState state, int light, int overlay, int outlineColor) {
        blockModels.add(new BlockModel(poseStack.last().pose().getTranslation(new Vector3f()), state.state(), outlineColor));
    }

    public String summary() {
        StringBuilder out = new StringBuilder("block models: " + blockModels.size());
        for (BlockModel m : blockModels) {
            out.append(String.format("%n  (%.2f, %.2f, %.2f) %s outline #%08X", m.pos.x, m.pos.y, m.pos.z, m.state, m.outlineColor));
        }
        out.append("\ncustom geometry: ").append(geometry.size());
        for (Geometry g : geometry) {
            out.append("\n  ").append(g.renderType).append(' ').append(g.vertices).append(" vertices");
        }
        return out.toString();
    }

    public record BlockModel(Vector3f pos, BlockState state, int outlineColor) {
    }

    public record Geometry(String renderType, int vertices) {
    }
}
