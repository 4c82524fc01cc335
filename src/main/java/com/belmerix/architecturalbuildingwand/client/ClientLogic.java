/*
 * Keeps the wand's client-side build state in static fields and turns it into either a server
 * build request or a local planner edit. A drag ("new draw") starts in beginNewDraw. While the use
 * key is held, tickNewDraw and refreshNewDrawPreview project the look ray onto a plane through the
 * anchor, clamp it and store anchor and target as the two start markers. Releasing the key runs
 * finishNewDraw, which builds through onBuildKeyPressed. Scroll handlers change either the block
 * rotation step or the shape orientation that is sent along.
 */
package com.belmerix.architecturalbuildingwand.client;

import com.belmerix.architecturalbuildingwand.input.WandInputHandler;
import com.belmerix.architecturalbuildingwand.network.BuildRequestPayload;
import com.belmerix.architecturalbuildingwand.network.BuildRequestPayload.BuildMode;
import com.belmerix.architecturalbuildingwand.network.BuildRequestPayload.BuildOperation;
import com.belmerix.architecturalbuildingwand.network.BuildRequestPayload.BuildOrientation;
import com.belmerix.architecturalbuildingwand.network.NetworkHandler;
import com.belmerix.architecturalbuildingwand.util.BlockStateRotation;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * Client-side logic for the Architectural Building Wand
 * Manages mode state, operation state, orientation, and block rotation
 * All state is kept client-side and sent to the server with build requests
 */
public class ClientLogic
{
    /**
     * Insertion order matters: toArray yields the anchor first and the target second. Because it
     * is a set, an anchor equal to its target collapses to one element, which every size-two check
     * then treats as no selection.
     */
    private static final Set<BlockPos> startMarkers = new LinkedHashSet<>();
    private static BuildMode currentMode = BuildMode.FILL;
    private static BuildOperation currentOperation = BuildOperation.BUILD;
    private static BuildOrientation currentOrientation = BuildOrientation.POSITIVE_Z;
    private static NewDrawTemplate currentNewDrawTemplate = NewDrawTemplate.SURFACE;
    private static boolean newDrawActive = false;
    private static BlockPos newDrawAnchor = null;
    private static Direction.Axis newDrawFixedAxis = Direction.Axis.Y;
    /**
     * Set to true only for the duration of finishNewDraw's call into onBuildKeyPressed, so that
     * call sends the template-derived mode instead of currentMode.
     */
    private static boolean newDrawBuildPending = false;
    /**
     * Kept in 0..7 by floorMod 8; for example, scrolling down from 0 gives floorMod(-1, 8) = 7.
     */
    private static int blockRotationSteps = 0;
    /**
     * Scrolling up advances one step through this order and down goes back one, wrapping at both
     * ends.
     */
    private static final BuildOrientation[] HORIZONTAL_DIRECTIONS = {
        BuildOrientation.POSITIVE_Z,
        BuildOrientation.POSITIVE_X,
        BuildOrientation.NEGATIVE_Z,
        BuildOrientation.NEGATIVE_X
    };
    /**
     * Target offsets from the anchor are clamped to ±64 on X and Z; plane hits farther than 64 *
     * 1.125 = 72 blocks along the look ray are ignored.
     */
    private static final int NEW_DRAW_MAX_HORIZONTAL_SPAN = 64;
    /**
     * Target offsets from the anchor are clamped to ±32 on Y.
     */
    private static final int NEW_DRAW_MAX_VERTICAL_SPAN = 32;
    /**
     * Used both as the fallback target distance when the look ray misses the drawing plane and as
     * the planner raycast reach.
     */
    private static final double NEW_DRAW_AIR_REACH = 18.0;

    public enum NewDrawTemplate
    {
        SURFACE,
        WALL,
        CIRCLE_SURFACE,
        CIRCLE_WALL,
        TRIANGLE_SURFACE,
        TRIANGLE_WALL
    }

    /**
     * Read-only view, so callers see later marker changes but cannot edit the markers.
     */
    public static Set<BlockPos> getStartMarkers()
    {
        return Collections.unmodifiableSet(startMarkers);
    }

    /**
     * Get the current mode
     */
    public static BuildMode getMode()
    {
        return currentMode;
    }

    /**
     * Markers are only ever filled by the new-draw flow, so once any exist the preview follows the
     * template-derived mode rather than the raw mode.
     */
    public static BuildMode getPreviewMode()
    {
        if (!startMarkers.isEmpty())
        {
            return getNewDrawBuildMode();
        }
        return currentMode;
    }

    /**
     * Set the current mode
     */
    public static void setMode(BuildMode mode)
    {
        currentMode = mode;
    }

    /**
     * Get the current operation (BUILD or ERASE)
     */
    public static BuildOperation getOperation()
    {
        return currentOperation;
    }

    /**
     * Set the current operation
     */
    public static void setOperation(BuildOperation operation)
    {
        currentOperation = operation;
        PlannerManager.saveSettings();
    }

    public static NewDrawTemplate getNewDrawTemplate()
    {
        return currentNewDrawTemplate;
    }

    /**
     * Choosing the template already in use returns early, without saving or messaging. A real
     * change drops any drag in progress and its markers, because a half-drawn shape belongs to the
     * old template.
     */
    public static void setNewDrawTemplate(NewDrawTemplate template)
    {
        if (currentNewDrawTemplate == template)
        {
            return;
        }

        currentNewDrawTemplate = template;
        newDrawActive = false;
        newDrawAnchor = null;
        newDrawBuildPending = false;
        startMarkers.clear();
        PlannerManager.saveSettings();

        Minecraft client = Minecraft.getInstance();
        if (client.gui != null)
        {
            String label = getNewDrawTemplateLabel(template);
            ClientVersionCompat.setOverlayMessage(client, Component.literal("New Draw: " + label).withStyle(ChatFormatting.AQUA), false);
        }
    }

    /**
     * Only toggles between SURFACE and WALL; any other template, such as CIRCLE_WALL, goes to
     * SURFACE.
     */
    public static void toggleNewDrawTemplate()
    {
        setNewDrawTemplate(currentNewDrawTemplate == NewDrawTemplate.SURFACE
                ? NewDrawTemplate.WALL
                : NewDrawTemplate.SURFACE);
    }

    /**
     * Get the current orientation (+Z, +X, -Z, -X, +Y, -Y)
     */
    public static BuildOrientation getOrientation()
    {
        return currentOrientation;
    }

    /**
     * Get the current block rotation step (0 to 7)
     */
    public static int getBlockRotationSteps()
    {
        return blockRotationSteps;
    }

    /**
     * Handle mouse wheel for block rotation while holding the wand
     * @param scrollAmount The amount scrolled (positive = up, negative = down)
     * @return true if the scroll was handled
     */
    public static boolean rotateHeldBlock(double scrollAmount)
    {
        Minecraft client = Minecraft.getInstance();
        LocalPlayer player = client.player;

        if (player == null)
        {
            return false;
        }

        if (!WandInputHandler.isWand(player.getMainHandItem()))
        {
            return false;
        }

        // In planner mode the step changes even with no block in the offhand, and the overlay
        // shows the state from PlannerManager.selectedState.
        if (PlannerManager.isPlannerMode())
        {
            int direction = scrollAmount > 0 ? 1 : -1;
            blockRotationSteps = Math.floorMod(blockRotationSteps + direction, 8);
            BlockState rotated = PlannerManager.selectedState();
            if (client.gui != null)
            {
                ClientVersionCompat.setOverlayMessage(client,
                    Component.literal("Preview rotation: " + BlockStateRotation.describe(rotated)).withStyle(ChatFormatting.AQUA),
                    false);
            }
            return true;
        }

        ItemStack offhand = player.getOffhandItem();

        // Outside planner mode a block item must be in the offhand; otherwise the scroll is left
        // unhandled for other handlers.
        if (!(offhand.getItem() instanceof BlockItem blockItem))
        {
            return false;
        }

        // Update rotation
        int direction = scrollAmount > 0 ? 1 : -1;
        blockRotationSteps = Math.floorMod(blockRotationSteps + direction, 8);

        // Shows the resulting state, so the player sees what the chosen step does to this
        // particular block.
        BlockState rotated =
            BlockStateRotation.rotate(blockItem.getBlock(), blockRotationSteps);
        if (client.gui != null)
        {
            ClientVersionCompat.setOverlayMessage(client,
                Component.literal("Block rotation: " + BlockStateRotation.describe(rotated)).withStyle(ChatFormatting.AQUA),
                false);
        }

        return true;
    }

    /**
     * Handle mouse wheel for axis/orientation rotation
     * @param scrollAmount The amount scrolled (positive = up, negative = down)
     * @return true if the scroll was handled
     */
    public static boolean rotatePreview(double scrollAmount)
    {
        Minecraft client = Minecraft.getInstance();
        LocalPlayer player = client.player;

        if (player == null)
        {
            return false;
        }

        ItemStack mainHand = player.getMainHandItem();
        if (!WandInputHandler.isWand(mainHand))
        {
            return false;
        }

        // During a drag the scroll reshapes the live selection instead of the finished one.
        if (newDrawActive)
        {
            rotateNewDrawShape(client, scrollAmount);
            return true;
        }

        // With fewer than two markers there is no shape to orient, so the scroll is not consumed.
        if (startMarkers.size() < 2)
        {
            return false;
        }

        // Triangles cycle through the four horizontal directions; other modes flip between +X and
        // +Z, so any other value, such as +Y, becomes +X.
        currentOrientation = isTriangleMode(getPreviewMode())
            ? nextHorizontalDirection(currentOrientation, scrollAmount)
            : toggleFrontSideOrientation(currentOrientation);

            if (client.gui != null)
        {
            // Exhaustive over all six orientations, so a new enum value would need a label here.
            String axisLabel = switch (currentOrientation)
            {
                case POSITIVE_Z -> "+Z Axis (South)";
                case NEGATIVE_Z -> "-Z Axis (North)";
                case POSITIVE_X -> "+X Axis (East)";
                case NEGATIVE_X -> "-X Axis (West)";
                case POSITIVE_Y -> "+Y Axis";
                case NEGATIVE_Y -> "-Y Axis";
            };

                ClientVersionCompat.setOverlayMessage(client,
                Component.literal("Axis: " + axisLabel).withStyle(ChatFormatting.AQUA),
                false);
        }

        return true;
    }

    /**
     * Wall templates swap the fixed plane between X and Z. TRIANGLE_WALL keeps +Y while the other
     * walls face the positive end of the new axis. Triangle surfaces cycle horizontal directions,
     * and the remaining templates flip front and side.
     */
    private static void rotateNewDrawShape(Minecraft client, double scrollAmount)
    {
        if (usesNewDrawWallAxisLock())
        {
            newDrawFixedAxis = newDrawFixedAxis == Direction.Axis.X
                ? Direction.Axis.Z
                : Direction.Axis.X;

            if (currentNewDrawTemplate == NewDrawTemplate.TRIANGLE_WALL)
            {
                currentOrientation = BuildOrientation.POSITIVE_Y;
            }
            else
            {
                currentOrientation = orientationForAxis(newDrawFixedAxis, true);
            }
        }
        else if (usesSurfaceShapeRotation())
        {
            currentOrientation = nextHorizontalDirection(currentOrientation, scrollAmount);
        }
        else
        {
            currentOrientation = toggleFrontSideOrientation(currentOrientation);
        }

        // Re-projects at once, since a changed fixed axis moves the drawing plane and the old
        // target no longer lies on it.
        updateNewDrawSelection(client);

        if (client.gui != null)
        {
            String label = usesNewDrawWallAxisLock()
                ? (newDrawFixedAxis == Direction.Axis.X ? "Side Axis" : "Front Axis")
                : usesSurfaceShapeRotation()
                    ? "Shape: " + horizontalDirectionLabel(currentOrientation)
                    : currentOrientation == BuildOrientation.POSITIVE_X ? "Side Axis" : "Front Axis";
            ClientVersionCompat.setOverlayMessage(client,
                Component.literal(label).withStyle(ChatFormatting.AQUA),
                false);
        }
    }

    /**
     * An orientation not in the table, such as +Y, is treated as index 0 (+Z), so scrolling up
     * gives +X and scrolling down gives -X.
     */
    private static BuildOrientation nextHorizontalDirection(BuildOrientation orientation, double scrollAmount)
    {
        int index = 0;
        for (int i = 0; i < HORIZONTAL_DIRECTIONS.length; i++)
        {
            if (HORIZONTAL_DIRECTIONS[i] == orientation)
            {
                index = i;
                break;
            }
        }

        int direction = scrollAmount > 0 ? 1 : -1;
        return HORIZONTAL_DIRECTIONS[Math.floorMod(index + direction, HORIZONTAL_DIRECTIONS.length)];
    }

    private static String horizontalDirectionLabel(BuildOrientation orientation)
    {
        return switch (orientation)
        {
            case POSITIVE_Z -> "+Z";
            case NEGATIVE_Z -> "-Z";
            case POSITIVE_X -> "+X";
            case NEGATIVE_X -> "-X";
            case POSITIVE_Y -> "+Y";
            case NEGATIVE_Y -> "-Y";
        };
    }

    private static BuildOrientation toggleFrontSideOrientation(BuildOrientation orientation)
    {
        return orientation == BuildOrientation.POSITIVE_X
            ? BuildOrientation.POSITIVE_Z
            : BuildOrientation.POSITIVE_X;
    }

    private static boolean usesSurfaceShapeRotation()
    {
        return currentNewDrawTemplate == NewDrawTemplate.TRIANGLE_SURFACE;
    }

    private static boolean isTriangleMode(BuildMode mode)
    {
        return mode == BuildMode.TRIANGLE_FILL || mode == BuildMode.TRIANGLE_HOLLOW;
    }

    /**
     * If a drag is already active, this only refreshes it and keeps the original anchor, so
     * repeated calls while the key is held cannot restart the drag.
     */
    public static boolean beginNewDraw(BlockPos anchor, Direction startFace)
    {
        Minecraft client = Minecraft.getInstance();
        LocalPlayer player = client.player;

        if (player == null || !WandInputHandler.isWand(player.getMainHandItem()))
        {
            return false;
        }

        if (newDrawActive)
        {
            updateNewDrawSelection(client);
            return true;
        }

        newDrawActive = true;
        newDrawAnchor = anchor;
        // The plane axis and orientation are fixed from the template and the player's facing at
        // the moment the drag starts; after that only scrolling changes them.
        newDrawFixedAxis = getNewDrawPlaneAxis(player, startFace);
        currentOrientation = getNewDrawOrientation(player, startFace);

        // Clears old markers so the first update stores a fresh anchor/target pair.
        startMarkers.clear();
        updateNewDrawSelection(client);

        String action = currentOperation == BuildOperation.ERASE
            ? "Erasing: drag..."
            : "New Draw: drag...";

        if (client.gui != null)
        {
            ClientVersionCompat.setOverlayMessage(client,
                Component.literal(action).withStyle(ChatFormatting.AQUA),
                false);
        }

        return true;
    }

    /**
     * Planner drags may start on planned blocks in the air: a ray from the eye, up to 18 blocks
     * long, that hits one starts a drag there with an upward face. A miss, no planner mode or no
     * wand returns false.
     */
    public static boolean tryBeginPlannerDrawFromLook()
    {
        Minecraft client = Minecraft.getInstance();
        LocalPlayer player = client.player;
        if (!PlannerManager.isPlannerMode() || player == null || !WandInputHandler.isWand(player.getMainHandItem()))
        {
            return false;
        }
        return PlannerManager.raycastPlannedBlock(player.getEyePosition(), player.getLookAngle(), NEW_DRAW_AIR_REACH)
            .map(pos -> beginNewDraw(pos, Direction.UP))
            .orElse(false);
    }

    /**
     * All three surface templates draw on a horizontal plane (Y fixed); wall templates fix X or Z
     * from the player's facing.
     */
    private static Direction.Axis getNewDrawPlaneAxis(LocalPlayer player, Direction startFace)
    {
        if (currentNewDrawTemplate == NewDrawTemplate.SURFACE)
        {
            return Direction.Axis.Y;
        }
        if (currentNewDrawTemplate == NewDrawTemplate.CIRCLE_SURFACE
            || currentNewDrawTemplate == NewDrawTemplate.TRIANGLE_SURFACE)
        {
            return Direction.Axis.Y;
        }

        return getNewDrawWallAxis(player, startFace);
    }

    /**
     * TRIANGLE_SURFACE keeps the sign of the player's facing, so facing west gives NEGATIVE_X.
     * WALL falls through to the last line and gets the positive end of the facing axis.
     */
    private static BuildOrientation getNewDrawOrientation(LocalPlayer player, Direction startFace)
    {
        if (currentNewDrawTemplate == NewDrawTemplate.SURFACE
            || currentNewDrawTemplate == NewDrawTemplate.CIRCLE_SURFACE)
        {
            return BuildOrientation.POSITIVE_Y;
        }
        if (currentNewDrawTemplate == NewDrawTemplate.CIRCLE_WALL)
        {
            return orientationForAxis(getNewDrawWallAxis(player, startFace), true);
        }
        if (currentNewDrawTemplate == NewDrawTemplate.TRIANGLE_SURFACE)
        {
            Direction facing = player.getDirection();
            return orientationForAxis(facing.getAxis(), facing.getAxisDirection() == Direction.AxisDirection.POSITIVE);
        }
        if (currentNewDrawTemplate == NewDrawTemplate.TRIANGLE_WALL)
        {
            return BuildOrientation.POSITIVE_Y;
        }

        Direction.Axis facingAxis = player.getDirection().getAxis();
        return orientationForAxis(facingAxis == Direction.Axis.X ? Direction.Axis.X : Direction.Axis.Z, true);
    }

    /**
     * Any facing axis other than X maps to Z, so a wall plane is never horizontal.
     */
    private static Direction.Axis getNewDrawWallAxis(LocalPlayer player, Direction startFace)
    {
        Direction.Axis facingAxis = player.getDirection().getAxis();
        return facingAxis == Direction.Axis.X ? Direction.Axis.X : Direction.Axis.Z;
    }

    /**
     * For example, (Z, false) gives NEGATIVE_Z.
     */
    private static BuildOrientation orientationForAxis(Direction.Axis axis, boolean positive)
    {
        return switch (axis)
        {
            case X -> positive ? BuildOrientation.POSITIVE_X : BuildOrientation.NEGATIVE_X;
            case Y -> positive ? BuildOrientation.POSITIVE_Y : BuildOrientation.NEGATIVE_Y;
            case Z -> positive ? BuildOrientation.POSITIVE_Z : BuildOrientation.NEGATIVE_Z;
        };
    }

    /**
     * Drives the drag each tick. Losing the player, the anchor or the wand cancels without
     * building. Releasing the use key, or having no options, finishes and builds. Otherwise the
     * target follows the crosshair.
     */
    public static void tickNewDraw(Minecraft client)
    {
        if (!newDrawActive)
        {
            return;
        }

        LocalPlayer player = client.player;
        if (player == null
            || newDrawAnchor == null
            || !WandInputHandler.isWand(player.getMainHandItem()))
        {
            cancelNewDraw();
            return;
        }

        if (client.options == null || !client.options.keyUse.isDown())
        {
            finishNewDraw();
            return;
        }

        updateNewDrawSelection(client);
    }

    /**
     * Only re-projects while the key is down; it never finishes or cancels, which is left to
     * tickNewDraw.
     */
    public static void refreshNewDrawPreview(Minecraft client)
    {
        if (!newDrawActive || client == null || client.player == null || newDrawAnchor == null)
        {
            return;
        }
        if (client.options != null && client.options.keyUse.isDown())
        {
            updateNewDrawSelection(client);
        }
    }

    /**
     * Order matters: project the look ray, clamp the span, then pin the fixed-axis coordinate to
     * the anchor's, so the stored target always lies on the drawing plane.
     */
    private static void updateNewDrawSelection(Minecraft client)
    {
        if (newDrawAnchor == null || client.player == null)
        {
            return;
        }

        BlockPos target = getNewDrawTarget(client, newDrawAnchor);
        target = clampNewDrawTarget(newDrawAnchor, target);
        target = applyNewDrawSurface(newDrawAnchor, target);
        setRawSelection(newDrawAnchor, target);
    }

    private static boolean usesNewDrawWallAxisLock()
    {
        return currentNewDrawTemplate == NewDrawTemplate.WALL
            || currentNewDrawTemplate == NewDrawTemplate.CIRCLE_WALL
            || currentNewDrawTemplate == NewDrawTemplate.TRIANGLE_WALL;
    }

    /**
     * Solves eye + look * t = plane on the fixed axis. For example, with a Y plane at anchor
     * centre 64.5, eye y 66.12 and look y -0.5, t = (64.5 - 66.12) / -0.5 = 3.24. Near-parallel
     * rays (|look| ≤ 0.0001 on that axis), hits behind the eye and hits beyond 72 blocks fall back
     * to a point 18 blocks along the look.
     */
    private static BlockPos getNewDrawTarget(Minecraft client, BlockPos anchor)
    {
        LocalPlayer player = client.player;
        if (player == null)
        {
            return anchor;
        }

        Vec3 eye = player.getEyePosition();
        Vec3 look = player.getLookAngle();
        double denominator = axisValue(look, newDrawFixedAxis);
        double plane = axisValue(Vec3.atCenterOf(anchor), newDrawFixedAxis);

        // Intersect the look ray with the fixed drawing plane; fall back to a point in the air
        if (Math.abs(denominator) > 0.0001)
        {
            double distance = (plane - axisValue(eye, newDrawFixedAxis)) / denominator;
            if (distance > 0.0 && distance <= NEW_DRAW_MAX_HORIZONTAL_SPAN * 1.125)
            {
                return BlockPos.containing(eye.add(look.scale(distance)));
            }
        }

        return BlockPos.containing(eye.add(look.scale(NEW_DRAW_AIR_REACH)));
    }

    private static double axisValue(Vec3 value, Direction.Axis axis)
    {
        return switch (axis)
        {
            case X -> value.x;
            case Y -> value.y;
            case Z -> value.z;
        };
    }

    /**
     * Clamps each offset separately; for example, anchor x 0 and target x 100 give x 64, while Y
     * is limited to ±32.
     */
    private static BlockPos clampNewDrawTarget(BlockPos anchor, BlockPos target)
    {
        int dx = clamp(target.getX() - anchor.getX(), -NEW_DRAW_MAX_HORIZONTAL_SPAN, NEW_DRAW_MAX_HORIZONTAL_SPAN);
        int dy = clamp(target.getY() - anchor.getY(), -NEW_DRAW_MAX_VERTICAL_SPAN, NEW_DRAW_MAX_VERTICAL_SPAN);
        int dz = clamp(target.getZ() - anchor.getZ(), -NEW_DRAW_MAX_HORIZONTAL_SPAN, NEW_DRAW_MAX_HORIZONTAL_SPAN);
        return anchor.offset(dx, dy, dz);
    }

    /**
     * Overwrites only the fixed-axis coordinate with the anchor's, flattening the target onto the
     * drawing plane.
     */
    private static BlockPos applyNewDrawSurface(BlockPos anchor, BlockPos target)
    {
        int x = target.getX();
        int y = target.getY();
        int z = target.getZ();

        switch (newDrawFixedAxis)
        {
            case X -> x = anchor.getX();
            case Y -> y = anchor.getY();
            case Z -> z = anchor.getZ();
        }

        return new BlockPos(x, y, z);
    }

    /**
     * Skips rewriting when the same ordered pair is already stored; otherwise clear-then-add keeps
     * the anchor as the first element.
     */
    private static void setRawSelection(BlockPos pos1, BlockPos pos2)
    {
        if (startMarkers.size() == 2)
        {
            BlockPos[] current = startMarkers.toArray(new BlockPos[0]);
            if (current[0].equals(pos1) && current[1].equals(pos2))
            {
                return;
            }
        }

        startMarkers.clear();
        startMarkers.add(pos1);
        startMarkers.add(pos2);
    }

    private static int clamp(int value, int min, int max)
    {
        return Math.max(min, Math.min(max, value));
    }

    /**
     * Drag state is cleared before building, and the pending flag brackets the call so only this
     * build uses the template mode. If the build is rejected, for example because no wand is held,
     * the markers stay.
     */
    private static void finishNewDraw()
    {
        newDrawActive = false;
        newDrawAnchor = null;
        newDrawFixedAxis = Direction.Axis.Y;
        newDrawBuildPending = true;
        onBuildKeyPressed();
        newDrawBuildPending = false;
    }

    /**
     * Unlike finish, this drops the markers and resets orientation to +Z without sending anything.
     */
    private static void cancelNewDraw()
    {
        newDrawActive = false;
        newDrawAnchor = null;
        newDrawFixedAxis = Direction.Axis.Y;
        newDrawBuildPending = false;
        startMarkers.clear();
        currentOrientation = BuildOrientation.POSITIVE_Z;
    }

    /**
     * Handle the build/erase key press - send request to server
     */
    public static void onBuildKeyPressed()
    {
        Minecraft client = Minecraft.getInstance();
        LocalPlayer player = client.player;

        if (player == null)
        {
            return;
        }

        ItemStack mainHand = player.getMainHandItem();
        if (!WandInputHandler.isWand(mainHand))
        {
            player.sendOverlayMessage(Component.literal("❌ You must hold the Architectural Building Wand!").withStyle(ChatFormatting.RED));
            return;
        }

        if (startMarkers.size() < 2)
        {
            player.sendOverlayMessage(Component.literal("❌ Select 2 points first!").withStyle(ChatFormatting.RED));
            return;
        }

        BlockPos[] positions = startMarkers.toArray(new BlockPos[0]);
        if (positions.length < 2)
        {
            return;
        }

        BlockPos pos1 = positions[0];
        BlockPos pos2 = positions[1];

        // Falls back to stone when the offhand does not hold a block item.
        Block blockType = Blocks.STONE;
        ItemStack offhand = player.getOffhandItem();
        if (offhand.getItem() instanceof BlockItem blockItem)
        {
            blockType = blockItem.getBlock();
        }

        // Only a build finishing a drag uses the template-derived mode; a direct key press sends
        // currentMode.
        BuildMode modeToSend = newDrawBuildPending ? getNewDrawBuildMode() : currentMode;
        BuildOrientation oriToSend = currentOrientation;
        // Planner mode edits the local plan instead of contacting the server. The whole preview
        // must lie inside the planner zone; otherwise nothing changes and the markers stay so the
        // player can adjust.
        if (PlannerManager.isPlannerMode())
        {
            boolean erase = currentOperation == BuildOperation.ERASE;
            List<BlockPos> planPositions = GhostBlockHandler.collectCurrentPreviewPositions(erase);
            if (!PlannerManager.areAllInsidePlannerZone(planPositions))
            {
                player.sendOverlayMessage(Component.literal("Planner Zone: every planned block must stay inside the cyan boundary.").withStyle(ChatFormatting.RED));
                return;
            }
            if (erase)
            {
                PlannerManager.erasePlan(planPositions);
            }
            else
            {
                PlannerManager.addPlan(planPositions, PlannerManager.selectedState());
            }
            startMarkers.clear();
            currentOrientation = BuildOrientation.POSITIVE_Z;
            newDrawActive = false;
            newDrawAnchor = null;
            return;
        }
        // The request carries both corners, mode, operation, orientation, block and rotation step,
        // so the server needs no other client state.
        NetworkHandler.sendBuildRequest(new BuildRequestPayload(pos1, pos2, modeToSend, currentOperation, oriToSend, blockType, blockRotationSteps));

        String action = currentOperation == BuildOperation.ERASE ? "Erasing selection..." : "Sending build request...";
        player.sendOverlayMessage(Component.literal(action).withStyle(ChatFormatting.GREEN));

        // Resets selection and orientation after sending so the next shape starts fresh.
        startMarkers.clear();
        currentOrientation = BuildOrientation.POSITIVE_Z;
        newDrawActive = false;
        newDrawAnchor = null;
    }

    /**
     * HOLLOW and WALLS_ONLY make circles and triangles hollow; for example, HOLLOW with
     * CIRCLE_WALL gives CYLINDER_HOLLOW. SURFACE and WALL pass the mode through unchanged.
     */
    private static BuildMode getNewDrawBuildMode()
    {
        boolean hollow = currentMode == BuildMode.HOLLOW || currentMode == BuildMode.WALLS_ONLY;
        return switch (currentNewDrawTemplate)
        {
            case SURFACE -> currentMode;
            case WALL -> currentMode;
            case CIRCLE_SURFACE, CIRCLE_WALL -> hollow ? BuildMode.CYLINDER_HOLLOW : BuildMode.CYLINDER_FILL;
            case TRIANGLE_SURFACE, TRIANGLE_WALL -> hollow ? BuildMode.TRIANGLE_HOLLOW : BuildMode.TRIANGLE_FILL;
        };
    }

    public static String getNewDrawTemplateLabel(NewDrawTemplate template)
    {
        return switch (template)
        {
            case SURFACE -> "Surface";
            case WALL -> "Wall";
            case CIRCLE_SURFACE -> "Circle Surface";
            case CIRCLE_WALL -> "Circle Wall";
            case TRIANGLE_SURFACE -> "Triangle Surface";
            case TRIANGLE_WALL -> "Triangle Wall";
        };
    }
}
