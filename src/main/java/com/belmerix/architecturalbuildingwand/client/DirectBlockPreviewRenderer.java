/*
 * Draws block previews into the world each frame by listening for the custom geometry event. It
 * merges planned blocks and ghost previews into one map keyed by position, and a ghost entry
 * replaces a planned one at the same spot. Each entry's block model is then resolved and submitted
 * at its camera-relative position at full brightness, with one colour for invalid entries and
 * another for valid ones. Nothing is drawn until register has been called, and repeat calls are
 * ignored.
 */
package com.belmerix.architecturalbuildingwand.client;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.block.BlockModelRenderState;
import net.minecraft.client.renderer.block.BlockModelResolver;
import net.minecraft.client.renderer.block.model.BlockDisplayContext;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.util.Brightness;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.SubmitCustomGeometryEvent;
import net.neoforged.neoforge.common.NeoForge;

final class DirectBlockPreviewRenderer {
    /**
     * Set by the first register call so later calls return early instead of adding a second
     * listener, which would submit every preview twice.
     */
    private static boolean registered;

    private DirectBlockPreviewRenderer() {
    }

    static void register() {
        if (registered) {
            return;
        }
        registered = true;
        NeoForge.EVENT_BUS.addListener(DirectBlockPreviewRenderer::submitPreviews);
    }

    private static void submitPreviews(SubmitCustomGeometryEvent context) {
        Minecraft client = Minecraft.getInstance();
        // Without a loaded level or camera state there is no world to draw into and no camera
        // position to offset from.
        if (client.level == null || context.getLevelRenderState().cameraRenderState == null) {
            return;
        }

        // The ghost state is refreshed before its snapshot is read below, so the drawn ghosts
        // match this frame.
        GhostBlockHandler.refreshForRender(client);

        Map<BlockPos, PreviewStyle> previews = new HashMap<>();

        for (Map.Entry<BlockPos, BlockState> entry : PlannerManager.plannedBlocksSnapshot().entrySet()) {
            previews.put(entry.getKey(), new PreviewStyle(entry.getValue(), false));
        }
        // Ghost previews override planned blocks at the same position
        for (Map.Entry<BlockPos, GhostBlockHandler.GhostPreview> entry : GhostBlockHandler.previewBlocksSnapshot().entrySet()) {
            GhostBlockHandler.GhostPreview preview = entry.getValue();
            // A ghost counts as invalid if it is obstructed or is an erase preview, so either flag
            // alone selects the invalid colour.
            previews.put(entry.getKey(), new PreviewStyle(preview.state(), preview.obstructed() || preview.erasePreview()));
        }
        // Skipping here avoids building a model resolver when there is nothing to draw.
        if (previews.isEmpty()) {
            return;
        }

        Vec3 camera = context.getLevelRenderState().cameraRenderState.pos;
        BlockModelResolver resolver = new BlockModelResolver(client.getModelManager());

        for (Map.Entry<BlockPos, PreviewStyle> entry : previews.entrySet()) {
            BlockPos pos = entry.getKey();
            PreviewStyle style = entry.getValue();

            BlockModelRenderState renderState = new BlockModelRenderState();
            // A fresh render state is filled for each block, so nothing from the previous block's
            // model carries over.
            resolver.update(renderState, style.state(), BlockDisplayContext.create());

            context.getPoseStack().pushPose();
            // Positions are made camera-relative; a block at (10, 64, -5) seen from a camera at
            // (9.5, 65, -5) is drawn at offset (0.5, -1, 0).
            context.getPoseStack().translate(pos.getX() - camera.x, pos.getY() - camera.y, pos.getZ() - camera.z);

            int outlineColor = style.invalid() ? 0xFFFF3333 : 0xFF54D6FF;
            renderState.submit(
                    context.getPoseStack(),
                    context.getSubmitNodeCollector(),
                    Brightness.FULL_BRIGHT.pack(),
                    OverlayTexture.NO_OVERLAY,
                    outlineColor
            );
            // Popping undoes this block's translation, so the translations don't add up across the
            // loop.
            context.getPoseStack().popPose();
        }
    }

    private record PreviewStyle(BlockState state, boolean invalid) {
    }
}
