/*
 * Holds the client's planner state in static fields: the bound totem position, whether planner
 * mode is on, a one-shot zone-setup flag with its pending totem position, and the planned blocks
 * keyed by position. The zone box is recomputed on each call from the totem block's LEVEL in the
 * client world, and mode checks, protection tests, raycasts and the zone outline all read it.
 * Plans and the template/operation settings are saved to plain text files under the game
 * directory, one line per entry. Zone setup runs in order: beginZoneSetup, then a block click
 * through handleZoneBlockClick, then the BuildModeScreen sends the request.
 */
package com.belmerix.architecturalbuildingwand.client;

import com.belmerix.architecturalbuildingwand.ArchitecturalBuildingWand;
import com.belmerix.architecturalbuildingwand.block.ModBlocks;
import com.belmerix.architecturalbuildingwand.block.PlannerTotemBlock;
import com.belmerix.architecturalbuildingwand.network.BuildRequestPayload.BuildOperation;
import com.belmerix.architecturalbuildingwand.util.BlockStateRotation;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.state.LevelRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Brightness;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Client-only planner: the bound totem, its zone, the planned blocks and their files. Plans never
 * reach the server; the server only knows the totem.
 */
public final class PlannerManager {
    /**
     * A plain white texture, so the vertex colour alone sets the hologram's cyan tint.
     */
    private static final Identifier HOLOGRAM_TEXTURE = Identifier.withDefaultNamespace("textures/misc/white.png");
    /**
     * Each ribbon reaches this far on both sides of the edge line, 0.08 blocks wide in total.
     */
    private static final float EDGE_HALF_WIDTH = 0.04F;
    /**
     * Indexed by axis (x, y, z), then by whether the ray runs in the positive direction: a ray
     * travelling +X enters a block through its west face.
     */
    private static final Direction[][] ENTRY_FACES = {
        {Direction.EAST, Direction.WEST},
        {Direction.UP, Direction.DOWN},
        {Direction.SOUTH, Direction.NORTH}
    };
    /**
     * Insertion order is kept, so savePlans writes blocks in the order they were planned, and the
     * raycast visits them in that order too.
     */
    private static final Map<BlockPos, BlockState> plannedBlocks = new LinkedHashMap<>();
    private static BlockPos boundTotemPos;
    private static boolean plannerMode;
    private static boolean zoneSetupActive;
    private static BlockPos pendingTotemPos;

    private PlannerManager() {
    }

    public static void initialize() {
        Path file = dataDirectory(Minecraft.getInstance()).resolve("settings.txt");
        if (!Files.exists(file)) {
            return;
        }
        try {
            String template = null;
            String operation = null;
            // Unknown keys are ignored, and if a key appears twice the last line wins.
            for (String line : Files.readAllLines(file)) {
                if (line.startsWith("template=")) {
                    template = line.substring("template=".length()).trim();
                } else if (line.startsWith("operation=")) {
                    operation = line.substring("operation=".length()).trim();
                }
            }
            // Both are read before either setter runs, since each setter saves the file again.
            if (template != null) {
                // valueOf throws for an unknown name; the catch below logs it. A template already
                // applied at that point stays applied.
                ClientLogic.setNewDrawTemplate(ClientLogic.NewDrawTemplate.valueOf(template));
            }
            if (operation != null) {
                ClientLogic.setOperation(BuildOperation.valueOf(operation));
            }
        } catch (IOException | IllegalArgumentException e) {
            ArchitecturalBuildingWand.LOGGER.warn("Could not read planner settings", e);
        }
    }

    public static void saveSettings() {
        // The whole file is rewritten each time, with both keys.
        write(dataDirectory(Minecraft.getInstance()).resolve("settings.txt"), List.of(
                "template=" + ClientLogic.getNewDrawTemplate().name(),
                "operation=" + ClientLogic.getOperation().name()));
    }

    public static void bindPlannerTotem(BlockPos pos) {
        // Stored immutable, so a mutable position passed in cannot move the binding later.
        boundTotemPos = pos.immutable();
    }

    public static void clearPlannerTotem() {
        boundTotemPos = null;
        // Losing the totem also ends planner mode, since the zone disappears with it.
        plannerMode = false;
    }

    public static BlockPos boundTotemPos() {
        return boundTotemPos;
    }

    /**
     * Entering the zone turns planner mode on; leaving it does not turn it off, which only
     * exitPlannerModeIfOutsideZone does.
     */
    public static boolean isPlannerMode() {
        // This getter has a side effect: it switches planner mode on and shows the message the
        // first time it finds the player inside the zone.
        if (!plannerMode && isPlayerInsideZone()) {
            plannerMode = true;
            notify("Planner Mode ON: the wand plans blocks inside the zone.", ChatFormatting.AQUA);
        }
        return plannerMode;
    }

    public static boolean exitPlannerModeIfOutsideZone() {
        // Returns true only when this call turns the mode off, so the caller can react once.
        if (!plannerMode || isPlayerInsideZone()) {
            return false;
        }
        plannerMode = false;
        notify("Planner Mode OFF: you left the Planner Zone.", ChatFormatting.YELLOW);
        return true;
    }

    public static void warnPlannerInteractionBlocked() {
        notify("Planner Mode: only the wand can be used here.", ChatFormatting.RED);
    }

    /**
     * The zone as NetworkHandler.activePlannerZone computes it on the server, read from the bound
     * totem's level in the client world; null when no totem stands there.
     */
    private static AABB zone() {
        Minecraft client = Minecraft.getInstance();
        if (boundTotemPos == null || client.level == null) {
            return null;
        }
        BlockState state = client.level.getBlockState(boundTotemPos);
        if (!state.is(ModBlocks.PLANNER_TOTEM.get())) {
            return null;
        }
        // Level 0 gives a 16-block diameter and level 1 gives 30. With 16, minX is x - 7, so the
        // zone covers 7 blocks west of the totem and 8 east; an even diameter cannot be centred.
        int diameter = 16 + state.getValue(PlannerTotemBlock.LEVEL) * 14;
        int minX = boundTotemPos.getX() - ((diameter - 1) / 2);
        int minZ = boundTotemPos.getZ() - ((diameter - 1) / 2);
        // The zone starts at the totem's own Y and reaches 65 blocks up; it does not extend below.
        return new AABB(minX, boundTotemPos.getY(), minZ, minX + diameter, boundTotemPos.getY() + 65, minZ + diameter);
    }

    private static boolean isInsideZone(AABB zone, BlockPos pos) {
        // Testing the block's centre keeps the check clear of AABB's inclusive-min, exclusive-max
        // edges. A null zone means outside.
        return zone != null && zone.contains(pos.getX() + 0.5D, pos.getY() + 0.5D, pos.getZ() + 0.5D);
    }

    private static boolean isPlayerInsideZone() {
        LocalPlayer player = Minecraft.getInstance().player;
        return player != null && isInsideZone(zone(), player.blockPosition());
    }

    /**
     * Matches NetworkHandler.isProtectedPlannerBlock: the zone plus the layer under the totem.
     */
    public static boolean isProtectedPlannerBlock(BlockPos pos) {
        AABB zone = zone();
        // The box grows one block down, so the layer the totem stands on is protected too.
        return zone != null && isInsideZone(new AABB(zone.minX, zone.minY - 1.0D, zone.minZ, zone.maxX, zone.maxY, zone.maxZ), pos);
    }

    public static boolean areAllInsidePlannerZone(List<BlockPos> positions) {
        AABB zone = zone();
        // If there is no zone, a non-empty list fails, but an empty list still passes because
        // allMatch is true on an empty stream.
        return positions.stream().allMatch(pos -> isInsideZone(zone, pos));
    }

    public static void beginZoneSetup() {
        zoneSetupActive = true;
        pendingTotemPos = null;
        notify("Planner Zone: right-click a block with the wand to place the Totem on it.", ChatFormatting.AQUA);
    }

    /**
     * The placement request is sent from the BuildModeScreen, the only screen that can answer
     * the server's replace prompt.
     */
    public static boolean handleZoneBlockClick(BlockPos clicked) {
        // Only the first click after beginZoneSetup is taken; the flag is cleared before anything
        // else happens.
        if (!zoneSetupActive) {
            return false;
        }
        zoneSetupActive = false;
        // The totem goes on top of the clicked block, not in its place.
        pendingTotemPos = clicked.above().immutable();
        Minecraft client = Minecraft.getInstance();
        ClientVersionCompat.setScreen(client, new BuildModeScreen(client.player.getMainHandItem()));
        return true;
    }

    public static BlockPos getPendingTotemPos() {
        return pendingTotemPos;
    }

    public static void clearPendingTotemPos() {
        pendingTotemPos = null;
    }

    public static BlockState selectedState() {
        LocalPlayer player = Minecraft.getInstance().player;
        // Uses the block item in the offhand; anything else, or no player, falls back to stone.
        Block block = player != null && player.getOffhandItem().getItem() instanceof BlockItem blockItem
                ? blockItem.getBlock()
                : Blocks.STONE;
        // Rotated by the current rotation steps, so previews and plans match the chosen facing.
        return BlockStateRotation.rotate(block, ClientLogic.getBlockRotationSteps());
    }

    public static void addPlan(List<BlockPos> positions, BlockState state) {
        for (BlockPos pos : positions) {
            // An existing plan at the same position is overwritten. The key is stored immutable so
            // later changes to a mutable position cannot corrupt the map.
            plannedBlocks.put(pos.immutable(), state);
        }
        // The count is the number of positions given, including any that only replaced an earlier
        // plan.
        notify("Planned " + positions.size() + " blocks.", ChatFormatting.AQUA);
    }

    public static void erasePlan(List<BlockPos> positions) {
        int removed = 0;
        for (BlockPos pos : positions) {
            // Only positions that actually had a plan count towards the message.
            if (plannedBlocks.remove(pos) != null) {
                removed++;
            }
        }
        notify("Removed " + removed + " planned blocks.", ChatFormatting.YELLOW);
    }

    public static Map<BlockPos, BlockState> plannedBlocksSnapshot() {
        // An unmodifiable copy, so callers can iterate while plans change.
        return Map.copyOf(plannedBlocks);
    }

    public static Optional<BlockPos> raycastPlannedBlock(Vec3 eye, Vec3 look, double reach) {
        return raycastPlannedBlockDetailed(eye, look, reach).map(BlockHitResult::getBlockPos);
    }

    /**
     * Slab test of the look ray against every planned block's unit box; the nearest entry within
     * reach wins, and the face is the one the ray crossed last on entering.
     */
    public static Optional<BlockHitResult> raycastPlannedBlockDetailed(Vec3 eye, Vec3 look, double reach) {
        // Normalising makes every t below a distance in blocks, so it can be compared with reach.
        Vec3 dir = look.normalize();
        double[] origin = {eye.x, eye.y, eye.z};
        double[] step = {dir.x, dir.y, dir.z};
        BlockHitResult best = null;
        double bestDistance = reach;
        for (BlockPos pos : plannedBlocks.keySet()) {
            int[] low = {pos.getX(), pos.getY(), pos.getZ()};
            double enter = 0.0D;
            // Starting exit at the best distance so far rejects any box farther than the current
            // hit. A box at exactly that distance still passes, so among equal distances the block
            // visited later wins.
            double exit = bestDistance;
            Direction face = null;
            for (int axis = 0; axis < 3 && enter <= exit; axis++) {
                // A ray parallel to this axis either stays inside the slab for its whole length or
                // never touches it; exit = -1 marks a miss.
                if (Math.abs(step[axis]) < 1.0E-9D) {
                    if (origin[axis] < low[axis] || origin[axis] > low[axis] + 1) {
                        exit = -1.0D;
                    }
                    continue;
                }
                // Example: eye x = 0.5, direction +X, block at x = 3 gives t1 = 2.5 and t2 = 3.5,
                // so the ray enters at 2.5 through the WEST face.
                double t1 = (low[axis] - origin[axis]) / step[axis];
                double t2 = (low[axis] + 1 - origin[axis]) / step[axis];
                // enter starts at 0, so boxes behind the eye never raise it and leave face null.
                if (Math.min(t1, t2) > enter) {
                    enter = Math.min(t1, t2);
                    face = ENTRY_FACES[axis][step[axis] > 0 ? 1 : 0];
                }
                exit = Math.min(exit, Math.max(t1, t2));
            }
            // A null face means the eye is inside the block, which counts as no hit.
            if (face != null && enter <= exit) {
                // The hit point is the entry point on the box surface.
                best = new BlockHitResult(eye.add(dir.scale(enter)), face, pos, false);
                bestDistance = enter;
            }
        }
        return Optional.ofNullable(best);
    }

    public static void clearAll() {
        // The bound totem is kept; only the plans, the mode and any setup in progress are reset.
        plannedBlocks.clear();
        plannerMode = false;
        zoneSetupActive = false;
        pendingTotemPos = null;
    }

    public static void savePlans(Minecraft client) {
        List<String> lines = new ArrayList<>();
        for (Map.Entry<BlockPos, BlockState> entry : plannedBlocks.entrySet()) {
            BlockPos pos = entry.getKey();
            // One line per block: x y z then the state text, separated by single spaces.
            lines.add(pos.getX() + " " + pos.getY() + " " + pos.getZ() + " " + describeState(entry.getValue()));
        }
        write(plansFile(client), lines);
    }

    public static void loadPlans(Minecraft client) {
        plannedBlocks.clear();
        Path file = plansFile(client);
        if (!Files.exists(file)) {
            return;
        }
        try {
            for (String line : Files.readAllLines(file)) {
                // The limit of 4 keeps the state text whole.
                String[] parts = line.trim().split(" ", 4);
                // Blank or short lines are skipped rather than failing the load.
                if (parts.length < 4) {
                    continue;
                }
                BlockState state = parseState(parts[3]);
                if (state != null) {
                    // A bad number aborts the rest of the file; blocks read before that line stay
                    // loaded.
                    plannedBlocks.put(new BlockPos(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), Integer.parseInt(parts[2])), state);
                }
            }
        } catch (IOException | NumberFormatException e) {
            ArchitecturalBuildingWand.LOGGER.warn("Could not read planned blocks from {}", file, e);
        }
    }

    /**
     * Format: blockId[prop=value,...], the brackets left out for a block without properties.
     */
    private static String describeState(BlockState state) {
        List<String> values = new ArrayList<>();
        for (Property<?> property : state.getBlock().getStateDefinition().getProperties()) {
            values.add(property.getName() + "=" + valueName(state, property));
        }
        // Written as the registry id, which parseState reads back with Identifier.parse.
        String id = BuiltInRegistries.BLOCK.getKey(state.getBlock()).toString();
        return values.isEmpty() ? id : id + "[" + String.join(",", values) + "]";
    }

    private static <T extends Comparable<T>> String valueName(BlockState state, Property<T> property) {
        return property.getName(state.getValue(property));
    }

    private static BlockState parseState(String text) {
        int bracket = text.indexOf('[');
        Block block = BuiltInRegistries.BLOCK.getValue(Identifier.parse(bracket < 0 ? text : text.substring(0, bracket)));
        // The block registry returns air for an unknown id, so this check also drops unknown
        // blocks.
        if (block == null || block == Blocks.AIR) {
            return null;
        }
        BlockState state = block.defaultBlockState();
        if (bracket < 0) {
            return state;
        }
        // Drops the '[' and the final character, which is expected to be ']'.
        for (String pair : text.substring(bracket + 1, text.length() - 1).split(",")) {
            String[] keyValue = pair.split("=", 2);
            for (Property<?> property : block.getStateDefinition().getProperties()) {
                // Names the block does not have are ignored, so the other properties still apply.
                if (keyValue.length == 2 && property.getName().equals(keyValue[0])) {
                    state = withValue(state, property, keyValue[1]);
                }
            }
        }
        return state;
    }

    private static <T extends Comparable<T>> BlockState withValue(BlockState state, Property<T> property, String value) {
        // A value the property cannot parse leaves the state unchanged.
        return property.getValue(value).map(parsed -> state.setValue(property, parsed)).orElse(state);
    }

    private static Path dataDirectory(Minecraft client) {
        // Shared by the settings file and the plans file.
        return client.gameDirectory.toPath().resolve(ArchitecturalBuildingWand.MOD_ID);
    }

    /**
     * One file per world; the game offers no world name here, so the file is named "world".
     */
    private static Path plansFile(Minecraft client) {
        return dataDirectory(client).resolve("plans-world.txt");
    }

    private static void write(Path file, List<String> lines) {
        try {
            Files.createDirectories(file.getParent());
            // Files.write with no options truncates an existing file, so each save replaces the
            // whole file.
            Files.write(file, lines);
        } catch (IOException e) {
            ArchitecturalBuildingWand.LOGGER.warn("Could not write {}", file, e);
        }
    }

    private static void notify(String text, ChatFormatting color) {
        LocalPlayer player = Minecraft.getInstance().player;
        if (player != null) {
            // Shown above the hotbar as an overlay, not in chat.
            player.sendOverlayMessage(Component.literal(text).withStyle(color));
        }
    }

    /**
     * Draws the zone's twelve edges as thin cyan ribbons, two crossed ribbons per edge so each
     * stays visible from any side, relative to the camera.
     */
    public static void renderPlannerZone(LevelRenderState levelState, PoseStack poseStack) {
        AABB zone = zone();
        if (zone == null || levelState.cameraRenderState == null) {
            return;
        }
        Vec3 camera = levelState.cameraRenderState.pos;
        // Vertices are camera-relative floats, which keeps the precision high far from the origin.
        float[] min = {(float) (zone.minX - camera.x), (float) (zone.minY - camera.y), (float) (zone.minZ - camera.z)};
        float[] max = {(float) (zone.maxX - camera.x), (float) (zone.maxY - camera.y), (float) (zone.maxZ - camera.z)};
        ClientVersionCompat.renderHologram(ClientVersionCompat.hologramRenderType(HOLOGRAM_TEXTURE), poseStack, (vertices, pose) -> {
            for (int axis = 0; axis < 3; axis++) {
                // u and w are the two axes other than axis, taken in cyclic order.
                int u = (axis + 1) % 3;
                int w = (axis + 2) % 3;
                if (ClientVersionCompat.hologramHasFilledFaces()) {
                    // When the renderer supports filled faces, the two faces across this axis are
                    // drawn faintly at alpha 48; over all three axes that covers all six faces.
                    quad(vertices, pose, axis, u, w, min[axis], min[u], max[u], min[w], max[w], 48);
                    quad(vertices, pose, axis, u, w, max[axis], min[u], max[u], min[w], max[w], 48);
                }
                // Each axis has four edges parallel to it, one at each (min/max u, min/max w)
                // corner.
                for (int corner = 0; corner < 4; corner++) {
                    float cu = (corner & 1) == 0 ? min[u] : max[u];
                    float cw = (corner & 2) == 0 ? min[w] : max[w];
                    // One ribbon lies in the plane where w is fixed and spans the edge's length
                    // along axis; the next lies in the u plane. Crossed, they form the visible
                    // edge.
                    quad(vertices, pose, w, axis, u, cw, min[axis], max[axis], cu - EDGE_HALF_WIDTH, cu + EDGE_HALF_WIDTH, 200);
                    quad(vertices, pose, u, axis, w, cu, min[axis], max[axis], cw - EDGE_HALF_WIDTH, cw + EDGE_HALF_WIDTH, 200);
                }
            }
        });
    }

    /**
     * A rectangle in the plane where axis n is fixed at value; it spans a0..a1 on axis a and
     * b0..b1 on axis b.
     */
    private static void quad(VertexConsumer vertices, PoseStack.Pose pose, int n, int a, int b,
                             float value, float a0, float a1, float b0, float b1, int alpha) {
        // The corners go round the rectangle in order, so the four vertices form a proper quad.
        float[][] corners = {{a0, b0}, {a1, b0}, {a1, b1}, {a0, b1}};
        float[] normal = new float[3];
        normal[n] = 1.0F;
        // When back faces would otherwise be culled, a second pass draws the reverse side.
        int passes = ClientVersionCompat.hologramNeedsBackfaces() ? 2 : 1;
        for (int pass = 0; pass < passes; pass++) {
            for (int i = 0; i < 4; i++) {
                // The second pass walks the corners backwards so the reverse side faces outwards.
                float[] corner = corners[pass == 0 ? i : 3 - i];
                float[] point = new float[3];
                // Fixes the normal axis at value and places the corner on the a and b axes, so one
                // routine serves all three orientations.
                point[n] = value;
                point[a] = corner[0];
                point[b] = corner[1];
                ClientVersionCompat.emitHologramVertex(vertices, pose, point[0], point[1], point[2],
                        64, 224, 255, alpha, normal[0], normal[1], normal[2],
                        Brightness.FULL_BRIGHT.pack(), OverlayTexture.NO_OVERLAY);
            }
        }
    }
}
