// Stand-in for Minecraft's BlockModelRenderState: a resolved block model ready to submit.
package net.minecraft.client.renderer.block;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.world.level.block.state.BlockState;

public class BlockModelRenderState {
    BlockState state;

    public BlockState state() {
        return state;
    }

    public void submit(PoseStack poseStack, SubmitNodeCollector collector, int light, int overlay, int outlineColor) {
        if (state != null && !state.isAir()) {
            collector.submitBlockModel(poseStack, this, light, overlay, outlineColor);
        }
    }
}
