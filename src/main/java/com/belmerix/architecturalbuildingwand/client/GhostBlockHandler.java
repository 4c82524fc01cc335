package com.belmerix.architecturalbuildingwand.client;

import com.belmerix.architecturalbuildingwand.logic.BuildingLogic;
import com.belmerix.architecturalbuildingwand.network.BuildRequestPayload.BuildOperation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Keeps the preview blocks of the current wand selection, rebuilt once per rendered frame.
 */
public final class GhostBlockHandler {
    private static final Map<BlockPos, GhostPreview> previews = new HashMap<>();

    private GhostBlockHandler() {
    }

    public static void register() {
        DirectBlockPreviewRenderer.register();
    }

    public static void refreshForRender(Minecraft client) {
        ClientLogic.refreshNewDrawPreview(client);
        previews.clear();
        if (client.level == null || client.player == null) {
            return;
        }

        boolean erase = ClientLogic.getOperation() == BuildOperation.ERASE;
        boolean planner = PlannerManager.isPlannerMode();
        Map<BlockPos, BlockState> planned = PlannerManager.plannedBlocksSnapshot();
        BlockState placed = PlannerManager.selectedState();
        for (BlockPos pos : collectCurrentPreviewPositions(erase)) {
            BlockState existing = client.level.getBlockState(pos);
            if (erase) {
                previews.put(pos, new GhostPreview(planner ? planned.get(pos) : existing, false, true));
            } else {
                // The same test the server's obstruction check applies to every shape position.
                previews.put(pos, new GhostPreview(placed, !existing.isAir() && !existing.canBeReplaced(), false));
            }
        }
    }

    public static Map<BlockPos, GhostPreview> previewBlocksSnapshot() {
        return Map.copyOf(previews);
    }

    /**
     * An erase keeps only what it would remove: planned blocks in planner mode, otherwise real
     * blocks the server could break (unbreakable ones report a negative destroy speed).
     */
    public static List<BlockPos> collectCurrentPreviewPositions(boolean erase) {
        BlockPos[] markers = ClientLogic.getStartMarkers().toArray(new BlockPos[0]);
        Minecraft client = Minecraft.getInstance();
        // A single marker is a drag still on its anchor, which the build key refuses as well.
        if (markers.length < 2 || client.level == null) {
            return List.of();
        }

        List<BlockPos> shape = BuildingLogic.shapePositions(markers[0], markers[1], ClientLogic.getPreviewMode(), ClientLogic.getOrientation());
        if (!erase) {
            return shape;
        }
        boolean planner = PlannerManager.isPlannerMode();
        Map<BlockPos, BlockState> planned = PlannerManager.plannedBlocksSnapshot();
        List<BlockPos> removed = new ArrayList<>();
        for (BlockPos pos : shape) {
            BlockState state = client.level.getBlockState(pos);
            if (planner ? planned.containsKey(pos) : !state.isAir() && state.getDestroySpeed(client.level, pos) >= 0.0F) {
                removed.add(pos);
            }
        }
        return removed;
    }

    public record GhostPreview(BlockState state, boolean obstructed, boolean erasePreview) {
    }
}
