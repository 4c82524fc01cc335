/*
 * Checks wand requests on the server and carries them out over many ticks. Each request fills or
 * clears a block shape spanned by two corners. processBuildRequest runs a fixed chain of checks:
 * request cooldown, one running operation per player, size, distance, loaded terrain, planner
 * zone, permissions and cost. It then queues a BuildAnimation or EraseAnimation.
 * tickBuildAnimations drains the static queues; each animation places or removes one batch and
 * re-queues a successor record with its progress advanced, ending with a BuildFramePulse outline
 * effect. Shapes come from shouldBuild over the box from orientBounds, which shapePositions also
 * uses. refundRunningBuilds must run before clearServerState, which drops every queue and map.
 */
package com.belmerix.architecturalbuildingwand.logic;

import com.belmerix.architecturalbuildingwand.input.WandInputHandler;
import com.belmerix.architecturalbuildingwand.item.ArcaneWandItem;
import com.belmerix.architecturalbuildingwand.network.BuildRequestPayload;
import com.belmerix.architecturalbuildingwand.network.NetworkHandler;
import com.belmerix.architecturalbuildingwand.util.BlockStateRotation;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Queue;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

/**
 * Never instantiated for state: every field is static, so the queues and per-player maps are
 * shared by all players and levels of the running server.
 */
public class BuildingLogic {

    /**
     * Caps the cell count of the whole box, not only the shape. The span limits alone allow 65 by
     * 33 by 65 cells (139425), so this is the tighter bound for big boxes. For example, 32 by 32
     * by 32 is exactly 32768 and passes, while 33 by 32 by 32 is rejected.
     */
    private static final int MAX_BUILD_VOLUME = 32768;
    /**
     * Spans are compared as max minus min, so a selection can be one block longer than this value
     * on each horizontal axis, and likewise on the vertical axis below.
     */
    private static final int MAX_HORIZONTAL_SPAN = 64;
    private static final int MAX_VERTICAL_SPAN = 32;
    /**
     * Measured from the player to the farthest corner block centre of the box, not to its nearest
     * point.
     */
    private static final double MAX_SELECTION_DISTANCE = 96.0d;
    /**
     * Minimum gap between accepted requests of one player. Every request, even a dropped one,
     * restarts this window.
     */
    private static final int REQUEST_COOLDOWN_TICKS = 4;

    /**
     * Each queue holds pending steps. A step re-adds its own successor rather than being mutated,
     * so the queue is rebuilt on every pass.
     */
    private static final Queue<BuildAnimation> BUILD_ANIMATIONS = new ArrayDeque<>();
    private static final Queue<EraseAnimation> ERASE_ANIMATIONS = new ArrayDeque<>();
    private static final Queue<BuildFramePulse> BUILD_FRAME_PULSES = new ArrayDeque<>();
    /**
     * Dust particle reused for every pulse point, built once instead of per spawn.
     */
    private static final DustParticleOptions BUILD_PULSE_DUST = new DustParticleOptions(0xFF7DF9FF, 1.15F);
    /**
     * Per-player erase recovery state. tickEraseBalance removes an entry once both of its counters
     * reach zero.
     */
    private static final Map<UUID, EraseBalance> ERASE_BALANCE = new HashMap<>();
    /**
     * Tick of each player's most recent request. tickBuildAnimations prunes stale entries so
     * players who leave do not pile up here.
     */
    private static final Map<UUID, Integer> LAST_REQUEST_TICKS = new HashMap<>();

    /**
     * Erase recovery is a base cooldown plus a step for each started group of 64 blocks. For 100
     * blocks, (100 + 63) / 64 = 2 groups, giving a REDSTONE cooldown of 30 + 20 = 50 ticks and an
     * ARCANE cooldown of 10 + 8 = 18 ticks.
     */
    private static final int REDSTONE_ERASE_BASE_COOLDOWN = 30;
    private static final int REDSTONE_ERASE_COOLDOWN_PER_64 = 10;
    private static final int ARCANE_ERASE_BASE_COOLDOWN = 10;
    private static final int ARCANE_ERASE_COOLDOWN_PER_64 = 4;
    /**
     * ARCANE strain rises by one per four erased blocks, rounded up with at least one. It is
     * capped at 100 and drops by one each tick. Reaching the cap blocks the next erase with a lock
     * of at least 80 ticks. An erase of 200 blocks adds 50.
     */
    private static final int ARCANE_OVERLOAD_MAX = 100;
    private static final int ARCANE_OVERLOAD_PER_BLOCK = 4;
    private static final int ARCANE_OVERLOAD_DECAY = 1;
    private static final int ARCANE_OVERLOAD_LOCK_TICKS = 80;

    /**
     * Validates in a fixed order and stops at the first failure, usually with an overlay message.
     * The cooldown drop is silent, and failed cost checks leave the message to their helper.
     * Nothing in the world or inventory changes until every check for the branch has passed. Only
     * then is the cost charged, items taken (build only), positions sorted and the animation
     * queued.
     */
    public static void processBuildRequest(
            ServerPlayer player,
            MinecraftServer server,
            BlockPos pos1,
            BlockPos pos2,
            BuildRequestPayload.BuildMode buildMode,
            BuildRequestPayload.BuildOperation operation,
            BuildRequestPayload.BuildOrientation orientation,
            Block blockType,
            int blockRotation
    ) {
        // The level is read from the player, so a request always acts on the dimension the player
        // is in now.
        ServerLevel world = player.level();
        if (world == null) {
            return;
        }

        // Only the main hand counts. Its stack is later handed to the animation, which keeps
        // damaging that same stack for REDSTONE wands.
        ItemStack heldWand = player.getMainHandItem();
        if (!WandInputHandler.isWand(heldWand)) {
            player.sendOverlayMessage(Component.literal("You must hold a Building Wand.").withStyle(ChatFormatting.RED));
            return;
        }

        UUID playerId = player.getUUID();
        int currentTick = server.getTickCount();
        // put stores the new tick and returns the old one in one step. For example, requests at
        // ticks 100, 102 and 105 leave only the first accepted: 102 is within 4 of 100, and 105 is
        // within 4 of the recorded 102.
        Integer previousTick = LAST_REQUEST_TICKS.put(playerId, currentTick);
        if (previousTick != null && currentTick - previousTick < REQUEST_COOLDOWN_TICKS) {
            return;
        }

        // Only queued build and erase animations block a new request; a running frame pulse does
        // not.
        if (hasActiveOperation(playerId)) {
            player.sendOverlayMessage(Component.literal("Finish the current wand operation first.").withStyle(ChatFormatting.YELLOW));
            return;
        }

        WandInputHandler.WandTier wandTier = WandInputHandler.getTier(heldWand);

        // Payload fields can arrive null, and every later step dereferences them.
        if (pos1 == null || pos2 == null || buildMode == null || operation == null || orientation == null) {
            player.sendOverlayMessage(Component.literal("Invalid positions!").withStyle(ChatFormatting.RED));
            return;
        }

        // Limits, distance, chunk and zone checks all use the oriented box, which can reach past
        // both clicked corners when orientBounds remaps the sizes.
        OrientedBounds bounds = orientBounds(pos1, pos2, orientation);
        int minX = bounds.minX();
        int maxX = bounds.maxX();
        int minY = bounds.minY();
        int maxY = bounds.maxY();
        int minZ = bounds.minZ();
        int maxZ = bounds.maxZ();
        if (maxX - minX > MAX_HORIZONTAL_SPAN || maxZ - minZ > MAX_HORIZONTAL_SPAN || maxY - minY > MAX_VERTICAL_SPAN) {
            player.sendOverlayMessage(Component.literal("Selection exceeds the server size limit.").withStyle(ChatFormatting.RED));
            return;
        }
        if (!isSelectionNearPlayer(player, bounds)) {
            player.sendOverlayMessage(Component.literal("Selection is too far away.").withStyle(ChatFormatting.RED));
            return;
        }
        BlockPos minPos = new BlockPos(minX, minY, minZ);
        BlockPos maxPos = new BlockPos(maxX, maxY, maxZ);
        // Checking the two extreme corners is enough for world height bounds, since the box is
        // axis-aligned. Loaded chunks are then checked across the full X and Z range.
        if (!world.isInWorldBounds(minPos) || !world.isInWorldBounds(maxPos) || !areSelectionChunksLoaded(world, bounds)) {
            player.sendOverlayMessage(Component.literal("Selection contains unloaded or invalid terrain.").withStyle(ChatFormatting.RED));
            return;
        }
        // Block coordinates name the minimum corner of a block, so the far faces need the +1 to
        // cover the last row of blocks.
        AABB selectionBox = new AABB(minX, minY, minZ, maxX + 1.0D, maxY + 1.0D, maxZ + 1.0D);
        boolean playerInsidePlannerZone = NetworkHandler.isInsideActivePlannerZone(world, player.blockPosition());
        // Rejected both when the selection touches the active zone and when the player stands
        // inside it, even if the selection is elsewhere.
        boolean intersectsPlannerZone = NetworkHandler.activePlannerZone(world)
                .map(zone -> zone.intersects(selectionBox))
                .orElse(false);
        if (playerInsidePlannerZone || intersectsPlannerZone) {
            player.sendOverlayMessage(Component.literal("Real block changes are disabled in the Planner Zone.").withStyle(ChatFormatting.RED));
            return;
        }

        // Computed in long from inclusive extents, so a 65 by 33 by 65 box yields 139425 and is
        // refused here.
        long volume = (long) (maxX - minX + 1) * (maxY - minY + 1) * (maxZ - minZ + 1);
        if (volume > MAX_BUILD_VOLUME) {
            player.sendOverlayMessage(Component.literal("Area too large! Max " + MAX_BUILD_VOLUME + " blocks.").withStyle(ChatFormatting.RED));
            return;
        }

        // Only builds are held to the triangle size rule; an erase with a triangle mode scans
        // whatever the shape yields.
        if (operation == BuildRequestPayload.BuildOperation.BUILD
                && isTriangleMode(buildMode)
                && !isTriangleBuildable(minX, maxX, minY, maxY, minZ, maxZ, orientation)) {
            player.sendOverlayMessage(Component.literal("Triangle needs more space or a clear axis.").withStyle(ChatFormatting.RED));
            return;
        }

        // Erase path: scan the erasable shape cells, check permission on all of them, apply
        // recovery and cost, then sort and queue. Erasing uses no building block, so blockType is
        // ignored on this path.
        if (operation == BuildRequestPayload.BuildOperation.ERASE) {
            ScanResult scan = collectErasePositions(world, minX, maxX, minY, maxY, minZ, maxZ, buildMode, orientation);
            // The scanned count covers shape cells looked at even when none of them is erasable,
            // so the player sees that the area was checked.
            if (scan.positions().isEmpty()) {
                player.sendOverlayMessage(Component.literal("No blocks to erase. Scanned " + scan.scanned() + ".").withStyle(ChatFormatting.YELLOW));
                return;
            }

            if (!mayModifyAll(player, world, scan.positions())) {
                player.sendOverlayMessage(Component.literal("You cannot modify part of this selection.").withStyle(ChatFormatting.RED));
                return;
            }

            // prepareErase sends its own message when it refuses, so nothing more is shown here.
            if (!prepareErase(player, world, scan.positions().size(), wandTier)) {
                return;
            }

            // Process blocks outward from the first selected corner
            BlockPos origin = pos1;
            List<BlockPos> erasePositions = new ArrayList<>(scan.positions());
            // A copy is sorted, keeping the scan result untouched. List.sort is stable, so cells
            // at equal Manhattan distance keep the x, then y, then z scan order. pos1 is the raw
            // clicked corner and can lie outside the oriented box; it still works as the distance
            // origin.
            erasePositions.sort(Comparator.comparingInt(pos ->
                    Math.abs(pos.getX() - origin.getX())
                            + Math.abs(pos.getY() - origin.getY())
                            + Math.abs(pos.getZ() - origin.getZ())
            ));
            ERASE_ANIMATIONS.add(new EraseAnimation(world, player.getUUID(), erasePositions, buildMode, wandTier, player.getMainHandItem()));
            world.playSound(null, player.blockPosition(), SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.BLOCKS, 0.7F, 0.75F);
            player.sendOverlayMessage(Component.literal("Erasing " + erasePositions.size() + " blocks with " + wandTier.label() + " tier...").withStyle(ChatFormatting.YELLOW));
            return;
        }

        // Build path. A single non-air, non-replaceable block anywhere in the shape refuses the
        // whole build; partial builds are not attempted.
        if (checkObstruction(world, minX, maxX, minY, maxY, minZ, maxZ, buildMode, orientation)) {
            player.sendOverlayMessage(Component.literal("Build area blocked by existing blocks!").withStyle(ChatFormatting.RED));
            return;
        }

        // The block must have an item form, because the cost is counted and taken in that item.
        if (blockType == null || blockType == Blocks.AIR || !(blockType.asItem() instanceof BlockItem)) {
            player.sendOverlayMessage(Component.literal("Invalid building block.").withStyle(ChatFormatting.RED));
            return;
        }

        // After the obstruction check, every shape cell is air or replaceable, so this count
        // equals the size of buildPositions below. refundUnplaced relies on that match when it
        // returns items per position.
        int needed = countBlocksForMode(world, minX, maxX, minY, maxY, minZ, maxZ, buildMode, orientation);
        // Each tier sets its own cap on blocks per operation, separate from the volume limit.
        if (needed > wandTier.maxOperationBlocks()) {
            player.sendOverlayMessage(Component.literal(
                    "Too many blocks for one build. Max " + wandTier.maxOperationBlocks() + ", selected " + needed + "."
            ).withStyle(ChatFormatting.RED));
            return;
        }
        if (!player.isCreative() && !hasEnoughItems(player, blockType, needed)) {
            player.sendOverlayMessage(Component.literal("Not enough blocks! Need " + needed).withStyle(ChatFormatting.RED));
            return;
        }

        // The state placed at every position is computed once, so all blocks of one build share
        // one rotation.
        BlockState state = BlockStateRotation.rotate(blockType, blockRotation);

        // Recomputes the same oriented box and shape the checks above used, and adds the positions
        // in x, y, z order.
        List<BlockPos> buildPositions = shapePositions(pos1, pos2, buildMode, orientation);

        if (buildPositions.isEmpty()) {
            player.sendOverlayMessage(Component.literal("No blocks to build.").withStyle(ChatFormatting.YELLOW));
            return;
        }

        // Checked up front for the whole list; each block is checked again when placed, since
        // permissions or terrain can change while the build runs.
        if (!mayModifyAll(player, world, buildPositions)) {
            player.sendOverlayMessage(Component.literal("You cannot modify part of this selection.").withStyle(ChatFormatting.RED));
            return;
        }

        // The wand cost is charged before any items are taken, so a failed energy check leaves the
        // inventory untouched.
        if (!reserveOperationCost(player, world, needed, wandTier)) {
            return;
        }

        if (!player.isCreative()) {
            // Items for every position are removed now. Blocks that end up not placed are refunded
            // when the animation finishes, when it stops on a broken wand, or through
            // refundRunningBuilds.
            consumeItems(player, blockType, needed);
        }

        // Process blocks outward from the first selected corner
        BlockPos origin = pos1;
        buildPositions.sort(Comparator.comparingInt(pos ->
                Math.abs(pos.getX() - origin.getX())
                        + Math.abs(pos.getY() - origin.getY())
                        + Math.abs(pos.getZ() - origin.getZ())
        ));
        // itemsTaken is false in creative, which turns off all refunds for this build.
        BUILD_ANIMATIONS.add(new BuildAnimation(world, player.getUUID(), buildPositions, state, buildMode, wandTier, player.getMainHandItem(), !player.isCreative()));
        player.sendOverlayMessage(Component.literal("Building " + buildPositions.size() + " blocks with " + wandTier.label() + " tier...").withStyle(ChatFormatting.GREEN));
        world.playSound(null, player.blockPosition(), SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.BLOCKS, 0.75F, 1.35F);
    }

    /**
     * Expected once per server tick: recovery timers advance one step and every queued entry runs
     * once. Each queue's size is read before polling, so successors re-added during the pass wait
     * for the next call instead of running again in the same tick.
     */
    public static void tickBuildAnimations(MinecraftServer server) {
        tickEraseBalance();

        // Every 256 ticks, drops request marks older than 1200 ticks. Such marks are far past the
        // 4-tick cooldown and no longer affect any check.
        if ((server.getTickCount() & 255) == 0) {
            int expiry = server.getTickCount() - 1200;
            LAST_REQUEST_TICKS.values().removeIf(tick -> tick < expiry);
        }

        int activeAnimations = BUILD_ANIMATIONS.size();
        for (int i = 0; i < activeAnimations; i++) {
            BuildAnimation animation = BUILD_ANIMATIONS.poll();
            if (animation == null) {
                return;
            }
            animation.run();
        }

        int activeEraseAnimations = ERASE_ANIMATIONS.size();
        for (int i = 0; i < activeEraseAnimations; i++) {
            EraseAnimation animation = ERASE_ANIMATIONS.poll();
            if (animation == null) {
                return;
            }
            animation.run();
        }

        int activePulses = BUILD_FRAME_PULSES.size();
        for (int i = 0; i < activePulses; i++) {
            BuildFramePulse pulse = BUILD_FRAME_PULSES.poll();
            if (pulse == null) {
                return;
            }
            pulse.run();
        }
    }

    /**
     * Called while the server stops, before clearServerState drops the running builds, so the
     * player gets back the items of the blocks not placed yet.
     */
    public static void refundRunningBuilds(ServerPlayer player) {
        // Iterates without removing anything. The animations stay queued until clearServerState
        // empties the queue, so calling this twice would refund twice. placed is the count as of
        // the step that queued this record.
        for (BuildAnimation animation : BUILD_ANIMATIONS) {
            if (animation.playerId().equals(player.getUUID())) {
                animation.refundUnplaced(player, animation.placed());
            }
        }
    }

    /**
     * Drops all pending work without refunds; erase steps hold no taken items, so only builds need
     * refundRunningBuilds first.
     */
    public static void clearServerState() {
        BUILD_ANIMATIONS.clear();
        ERASE_ANIMATIONS.clear();
        BUILD_FRAME_PULSES.clear();
        ERASE_BALANCE.clear();
        LAST_REQUEST_TICKS.clear();
    }

    /**
     * Linear scan of both queues; pulses are left out, so a new request may start while the
     * previous outline effect is still playing.
     */
    private static boolean hasActiveOperation(UUID playerId) {
        return BUILD_ANIMATIONS.stream().anyMatch(animation -> animation.playerId().equals(playerId))
                || ERASE_ANIMATIONS.stream().anyMatch(animation -> animation.playerId().equals(playerId));
    }

    /**
     * For each axis, takes the larger distance to the two extreme block centres, giving the
     * distance to the farthest corner. With the player at x 0 and a box spanning x 10 to 20, dx is
     * 20.5.
     */
    private static boolean isSelectionNearPlayer(ServerPlayer player, OrientedBounds bounds) {
        double dx = Math.max(Math.abs(player.getX() - (bounds.minX() + 0.5D)), Math.abs(player.getX() - (bounds.maxX() + 0.5D)));
        double dy = Math.max(Math.abs(player.getY() - (bounds.minY() + 0.5D)), Math.abs(player.getY() - (bounds.maxY() + 0.5D)));
        double dz = Math.max(Math.abs(player.getZ() - (bounds.minZ() + 0.5D)), Math.abs(player.getZ() - (bounds.maxZ() + 0.5D)));
        return dx * dx + dy * dy + dz * dz <= MAX_SELECTION_DISTANCE * MAX_SELECTION_DISTANCE;
    }

    private static boolean areSelectionChunksLoaded(ServerLevel world, OrientedBounds bounds) {
        // Shifting by 4 gives chunk coordinates, flooring negative values too, so -1 maps to chunk
        // -1 rather than 0.
        int minChunkX = bounds.minX() >> 4;
        int maxChunkX = bounds.maxX() >> 4;
        int minChunkZ = bounds.minZ() >> 4;
        int maxChunkZ = bounds.maxZ() >> 4;
        for (int chunkX = minChunkX; chunkX <= maxChunkX; chunkX++) {
            for (int chunkZ = minChunkZ; chunkZ <= maxChunkZ; chunkZ++) {
                if (!world.getChunkSource().hasChunk(chunkX, chunkZ)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * All or nothing: one refused position rejects the request before anything changes.
     */
    private static boolean mayModifyAll(ServerPlayer player, ServerLevel world, List<BlockPos> positions) {
        for (BlockPos pos : positions) {
            if (!player.mayInteract(world, pos)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns on the first blocking cell, scanning only cells the shape includes.
     */
    private static boolean checkObstruction(ServerLevel world, int minX, int maxX, int minY, int maxY, int minZ, int maxZ, BuildRequestPayload.BuildMode mode, BuildRequestPayload.BuildOrientation orientation) {
        for (int x = minX; x <= maxX; x++) {
            for (int y = minY; y <= maxY; y++) {
                for (int z = minZ; z <= maxZ; z++) {
                    if (shouldBuild(mode, x, y, z, minX, maxX, minY, maxY, minZ, maxZ, orientation)) {
                        BlockState s = world.getBlockState(new BlockPos(x, y, z));
                        if (!s.isAir() && !s.canBeReplaced()) return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Counts shape cells that can take a block right now, which is the number of items the build
     * needs.
     */
    private static int countBlocksForMode(ServerLevel world, int minX, int maxX, int minY, int maxY, int minZ, int maxZ, BuildRequestPayload.BuildMode mode, BuildRequestPayload.BuildOrientation orientation) {
        int count = 0;
        for (int x = minX; x <= maxX; x++) {
            for (int y = minY; y <= maxY; y++) {
                for (int z = minZ; z <= maxZ; z++) {
                    if (shouldBuild(mode, x, y, z, minX, maxX, minY, maxY, minZ, maxZ, orientation)) {
                        BlockState s = world.getBlockState(new BlockPos(x, y, z));
                        if (s.isAir() || s.canBeReplaced()) count++;
                    }
                }
            }
        }
        return count;
    }

    /**
     * Lists the shape a request would cover, so client previews and plans match the server's.
     */
    public static List<BlockPos> shapePositions(BlockPos pos1, BlockPos pos2, BuildRequestPayload.BuildMode mode, BuildRequestPayload.BuildOrientation orientation) {
        // Adds positions in x, then y, then z order. The stable sort in processBuildRequest keeps
        // that order for positions at equal distance.
        OrientedBounds b = orientBounds(pos1, pos2, orientation);
        List<BlockPos> positions = new ArrayList<>();
        for (int x = b.minX(); x <= b.maxX(); x++) {
            for (int y = b.minY(); y <= b.maxY(); y++) {
                for (int z = b.minZ(); z <= b.maxZ(); z++) {
                    if (shouldBuild(mode, x, y, z, b.minX(), b.maxX(), b.minY(), b.maxY(), b.minZ(), b.maxZ(), orientation)) {
                        positions.add(new BlockPos(x, y, z));
                    }
                }
            }
        }
        return positions;
    }

    /**
     * Decides shape membership of one cell from its position in the inclusive box. WALLS_ONLY
     * leaves open the two faces crossed by the orientation axis: for POSITIVE_Y, a 5 by 5 by 5 box
     * keeps its four side faces and has no top or bottom.
     */
    private static boolean shouldBuild(BuildRequestPayload.BuildMode mode, int x, int y, int z, int minX, int maxX, int minY, int maxY, int minZ, int maxZ, BuildRequestPayload.BuildOrientation orientation) {
        return switch (mode) {
            case FILL -> true;
            case HOLLOW -> x == minX || x == maxX || y == minY || y == maxY || z == minZ || z == maxZ;
            case WALLS_ONLY -> switch (orientation) {
                case POSITIVE_Y, NEGATIVE_Y -> x == minX || x == maxX || z == minZ || z == maxZ;
                case POSITIVE_X, NEGATIVE_X -> y == minY || y == maxY || z == minZ || z == maxZ;
                case POSITIVE_Z, NEGATIVE_Z -> x == minX || x == maxX || y == minY || y == maxY;
            };
            case CYLINDER_FILL -> isCylinderBlock(x, y, z, minX, maxX, minY, maxY, minZ, maxZ, false, orientation);
            case CYLINDER_HOLLOW -> isCylinderBlock(x, y, z, minX, maxX, minY, maxY, minZ, maxZ, true, orientation);
            case TRIANGLE_FILL -> isTriangleBlock(x, y, z, minX, maxX, minY, maxY, minZ, maxZ, false, orientation);
            case TRIANGLE_HOLLOW -> isTriangleBlock(x, y, z, minX, maxX, minY, maxY, minZ, maxZ, true, orientation);
        };
    }

    private static boolean isTriangleMode(BuildRequestPayload.BuildMode mode) {
        return mode == BuildRequestPayload.BuildMode.TRIANGLE_FILL || mode == BuildRequestPayload.BuildMode.TRIANGLE_HOLLOW;
    }

    /**
     * Finds the triangle's cross width (the axis it widens along) and length (the axis it
     * progresses along). A triangle needs a width of at least 3 and a length of at least 2. Flat
     * selections pick axes from whichever axis is flat; 3D ones follow the orientation. A flat X-Z
     * selection 5 wide in Z and 1 long in X gives width 5 and length 1, so it is refused.
     */
    private static boolean isTriangleBuildable(int minX, int maxX, int minY, int maxY, int minZ, int maxZ, BuildRequestPayload.BuildOrientation orientation) {
        int crossWidth;
        int progressLength;

        if (minY == maxY) {
            crossWidth = maxZ - minZ + 1;
            progressLength = maxX - minX + 1;
            if (orientation == BuildRequestPayload.BuildOrientation.POSITIVE_Z || orientation == BuildRequestPayload.BuildOrientation.NEGATIVE_Z) {
                crossWidth = maxX - minX + 1;
                progressLength = maxZ - minZ + 1;
            }
        } else if (minX == maxX) {
            crossWidth = maxZ - minZ + 1;
            progressLength = maxY - minY + 1;
        } else if (minZ == maxZ) {
            crossWidth = maxX - minX + 1;
            progressLength = maxY - minY + 1;
        } else {
            switch (orientation) {
                case POSITIVE_Y, NEGATIVE_Y -> {
                    crossWidth = maxX - minX + 1;
                    progressLength = maxY - minY + 1;
                }
                case POSITIVE_X, NEGATIVE_X -> {
                    crossWidth = maxZ - minZ + 1;
                    progressLength = maxX - minX + 1;
                }
                case POSITIVE_Z, NEGATIVE_Z -> {
                    crossWidth = maxX - minX + 1;
                    progressLength = maxZ - minZ + 1;
                }
                // Unreachable while the enum holds only the six listed orientations; it satisfies
                // the compiler's definite assignment of both locals.
                default -> throw new IllegalStateException();
            }
        }

        return crossWidth >= 3 && progressLength >= 2;
    }

    private static boolean isCylinderBlock(int x, int y, int z, int minX, int maxX, int minY, int maxY, int minZ, int maxZ, boolean hollow, BuildRequestPayload.BuildOrientation orientation) {
        if (!isInsideCylinder(x, y, z, minX, maxX, minY, maxY, minZ, maxZ, orientation)) {
            return false;
        }
        if (!hollow) {
            return true;
        }

        // A hollow cylinder keeps only blocks with at least one in-plane neighbour outside. The
        // plane is the one isInsideCylinder draws in, which for POSITIVE_Z on a flat Y or X
        // selection is the selection's own.
        BuildRequestPayload.BuildOrientation plane = orientation != BuildRequestPayload.BuildOrientation.POSITIVE_Z ? orientation
                : minY == maxY ? BuildRequestPayload.BuildOrientation.POSITIVE_Y
                : minX == maxX ? BuildRequestPayload.BuildOrientation.POSITIVE_X : orientation;
        // Neighbours are tested with the original orientation because isInsideCylinder repeats the
        // same POSITIVE_Z remap itself.
        int[][] neighbors = cylinderPlaneNeighbors(plane);
        for (int[] neighbor : neighbors) {
            if (!isInsideCylinder(x + neighbor[0], y + neighbor[1], z + neighbor[2],
                    minX, maxX, minY, maxY, minZ, maxZ, orientation)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Tests one cell against an ellipse in the plane across the orientation axis; the third
     * coordinate is ignored, so the shape is that ellipse extruded through the box. Only
     * POSITIVE_Z is remapped for flat Y or X selections.
     */
    private static boolean isInsideCylinder(int x, int y, int z, int minX, int maxX, int minY, int maxY, int minZ, int maxZ, BuildRequestPayload.BuildOrientation orientation) {
        if (orientation == BuildRequestPayload.BuildOrientation.POSITIVE_Z) {
            if (minY == maxY) {
                orientation = BuildRequestPayload.BuildOrientation.POSITIVE_Y;
            } else if (minX == maxX) {
                orientation = BuildRequestPayload.BuildOrientation.POSITIVE_X;
            }
        }

        double a;
        double b;
        double minA;
        double maxA;
        double minB;
        double maxB;
        switch (orientation) {
            case POSITIVE_Y, NEGATIVE_Y -> {
                a = x;
                b = z;
                minA = minX;
                maxA = maxX;
                minB = minZ;
                maxB = maxZ;
            }
            case POSITIVE_X, NEGATIVE_X -> {
                a = z;
                b = y;
                minA = minZ;
                maxA = maxZ;
                minB = minY;
                maxB = maxY;
            }
            case POSITIVE_Z, NEGATIVE_Z -> {
                a = x;
                b = y;
                minA = minX;
                maxA = maxX;
                minB = minY;
                maxB = maxY;
            }
            default -> throw new IllegalStateException();
        }

        // Radii are half the cell counts, and the centre is the middle cell. On a 5-wide axis from
        // 0 to 4, the centre is 2 and the radius 2.5, so cell 4 gives 0.8. A corner cell 4,4 gives
        // 0.64 + 0.64 = 1.28, which is outside.
        double width = maxA - minA + 1.0D;
        double height = maxB - minB + 1.0D;
        double radiusA = width / 2.0D;
        double radiusB = height / 2.0D;
        double centerA = minA + (width - 1.0D) / 2.0D;
        double centerB = minB + (height - 1.0D) / 2.0D;
        // Every extent is at least one cell, so each radius is at least 0.5 and the division never
        // hits zero.
        double na = (a - centerA) / Math.max(0.5D, radiusA);
        double nb = (b - centerB) / Math.max(0.5D, radiusB);
        return na * na + nb * nb <= 1.0D;
    }

    /**
     * Four in-plane neighbours along the two ellipse axes; the extrusion axis is left out, so
     * hollow cylinders stay open along it instead of gaining end caps.
     */
    private static int[][] cylinderPlaneNeighbors(BuildRequestPayload.BuildOrientation orientation) {
        return switch (orientation) {
            case POSITIVE_Y, NEGATIVE_Y -> new int[][]{{1, 0, 0}, {-1, 0, 0}, {0, 0, 1}, {0, 0, -1}};
            case POSITIVE_X, NEGATIVE_X -> new int[][]{{0, 0, 1}, {0, 0, -1}, {0, 1, 0}, {0, -1, 0}};
            case POSITIVE_Z, NEGATIVE_Z -> new int[][]{{1, 0, 0}, {-1, 0, 0}, {0, 1, 0}, {0, -1, 0}};
        };
    }

    /**
     * Flat selections use the 2D triangle test in their own plane; 3D selections extrude a
     * triangle through the box. Hollow mode keeps a cell only if a plane neighbour falls outside,
     * so one-cell-thick outlines remain.
     */
    private static boolean isTriangleBlock(int x, int y, int z, int minX, int maxX, int minY, int maxY, int minZ, int maxZ, boolean hollow, BuildRequestPayload.BuildOrientation orientation) {
        boolean thinSelection = isThinTriangleSelection(minX, maxX, minY, maxY, minZ, maxZ);
        boolean inside = thinSelection
                ? isInsideThinTriangle(x, y, z, minX, maxX, minY, maxY, minZ, maxZ, orientation)
                : isInsideTriangle(x, y, z, minX, maxX, minY, maxY, minZ, maxZ, orientation);
        if (!inside) {
            return false;
        }
        if (!hollow) {
            return true;
        }
        int[][] neighbors = thinSelection
                ? thinTrianglePlaneNeighbors(minX, maxX, minY, maxY, minZ, maxZ)
                : trianglePlaneNeighbors(orientation);
        for (int[] neighbor : neighbors) {
            boolean neighborInside = thinSelection
                    ? isInsideThinTriangle(x + neighbor[0], y + neighbor[1], z + neighbor[2],
                    minX, maxX, minY, maxY, minZ, maxZ, orientation)
                    : isInsideTriangle(x + neighbor[0], y + neighbor[1], z + neighbor[2],
                    minX, maxX, minY, maxY, minZ, maxZ, orientation);
            if (!neighborInside) {
                return true;
            }
        }
        return false;
    }

    private static boolean isThinTriangleSelection(int minX, int maxX, int minY, int maxY, int minZ, int maxZ) {
        // Any flat axis makes the selection thin, and orientBounds never remaps such selections,
        // so the flat axis seen here matches the clicked corners.
        return minX == maxX || minY == maxY || minZ == maxZ;
    }

    private static boolean isInsideThinTriangle(int x, int y, int z, int minX, int maxX, int minY, int maxY, int minZ, int maxZ, BuildRequestPayload.BuildOrientation orientation) {
        if (minY == maxY) {
            // On a Y-flat plane z is the second axis, so the Z orientations progress along it as
            // the Y ones do, and as isTriangleBuildable measures them.
            BuildRequestPayload.BuildOrientation planeOrientation = switch (orientation) {
                case POSITIVE_Z -> BuildRequestPayload.BuildOrientation.POSITIVE_Y;
                case NEGATIVE_Z -> BuildRequestPayload.BuildOrientation.NEGATIVE_Y;
                default -> orientation;
            };
            return isInsideTriangle2d(x, z, minX, maxX, minZ, maxZ, planeOrientation);
        }
        // On an X-flat plane, z is the first axis and y the second. Y orientations progress along
        // y, NEGATIVE_Z runs backwards along z, and every other orientation, the X ones included,
        // progresses forward along z.
        if (minX == maxX) {
            BuildRequestPayload.BuildOrientation planeOrientation = switch (orientation) {
                case POSITIVE_Y, NEGATIVE_Y -> orientation;
                case NEGATIVE_Z -> BuildRequestPayload.BuildOrientation.NEGATIVE_Z;
                default -> BuildRequestPayload.BuildOrientation.POSITIVE_Z;
            };
            return isInsideTriangle2d(z, y, minZ, maxZ, minY, maxY, planeOrientation);
        }

        // The remaining thin case is Z-flat, with x first and y second. Orientations other than Y
        // and NEGATIVE_X progress forward along x.
        BuildRequestPayload.BuildOrientation planeOrientation = switch (orientation) {
            case POSITIVE_Y, NEGATIVE_Y -> orientation;
            case NEGATIVE_X -> BuildRequestPayload.BuildOrientation.NEGATIVE_X;
            default -> BuildRequestPayload.BuildOrientation.POSITIVE_X;
        };
        return isInsideTriangle2d(x, y, minX, maxX, minY, maxY, planeOrientation);
    }

    /**
     * Progress runs from 0 at the start side to 1 at the far side; NEGATIVE orientations start
     * from the max edge. The allowed half-width grows with progress. For b from 0 to 4 (positive)
     * and a from 0 to 6 (centre 3): b = 0 keeps only a = 3, b = 2 allows 1.75 and keeps a 2 to 4,
     * and b = 4 keeps a 0 to 6.
     */
    private static boolean isInsideTriangle2d(int a, int b, int minA, int maxA, int minB, int maxB, BuildRequestPayload.BuildOrientation orientation) {
        boolean progressOnA = switch (orientation) {
            case POSITIVE_Y, NEGATIVE_Y -> false;
            case POSITIVE_X, NEGATIVE_X, POSITIVE_Z, NEGATIVE_Z -> true;
        };
        boolean positive = switch (orientation) {
            case POSITIVE_Y, POSITIVE_X, POSITIVE_Z -> true;
            case NEGATIVE_Y, NEGATIVE_X, NEGATIVE_Z -> false;
        };

        double progress;
        double cross;
        double crossWidth;
        if (progressOnA) {
            double length = maxA - minA + 1.0D;
            // A one-cell length has no span to divide by, so its single row counts as the
            // full-width end.
            progress = length <= 1.0D ? 1.0D : (positive ? a - minA : maxA - a) / (length - 1.0D);
            double center = minB + (maxB - minB) / 2.0D;
            cross = Math.abs(b - center);
            crossWidth = maxB - minB + 1.0D;
        } else {
            double length = maxB - minB + 1.0D;
            progress = length <= 1.0D ? 1.0D : (positive ? b - minB : maxB - b) / (length - 1.0D);
            double center = minA + (maxA - minA) / 2.0D;
            cross = Math.abs(a - center);
            crossWidth = maxA - minA + 1.0D;
        }

        return insideTriangleAtProgress(cross, crossWidth, progress);
    }

    /**
     * Neighbours lie along the two axes of the flat plane only, so the check never looks off the
     * plane.
     */
    private static int[][] thinTrianglePlaneNeighbors(int minX, int maxX, int minY, int maxY, int minZ, int maxZ) {
        if (minY == maxY) {
            return new int[][]{{1, 0, 0}, {-1, 0, 0}, {0, 0, 1}, {0, 0, -1}};
        }
        if (minX == maxX) {
            return new int[][]{{0, 1, 0}, {0, -1, 0}, {0, 0, 1}, {0, 0, -1}};
        }
        return new int[][]{{1, 0, 0}, {-1, 0, 0}, {0, 1, 0}, {0, -1, 0}};
    }

    /**
     * Same rule as the 2D version for 3D boxes, with one axis ignored so the triangle is extruded
     * through it. For Y orientations the triangle widens along x and progresses along y, extruded
     * along z. For X, it widens along z and progresses along x. For Z, it widens along x and
     * progresses along z.
     */
    private static boolean isInsideTriangle(int x, int y, int z, int minX, int maxX, int minY, int maxY, int minZ, int maxZ, BuildRequestPayload.BuildOrientation orientation) {
        double progress;
        double cross;
        double crossWidth;

        switch (orientation) {
            case POSITIVE_Y, NEGATIVE_Y -> {
                double width = maxX - minX + 1.0D;
                double height = maxY - minY + 1.0D;
                cross = Math.abs(x - (minX + (width - 1.0D) / 2.0D));
                progress = height <= 1.0D ? 1.0D : (orientation == BuildRequestPayload.BuildOrientation.POSITIVE_Y ? y - minY : maxY - y) / (height - 1.0D);
                crossWidth = width;
            }
            case POSITIVE_X, NEGATIVE_X -> {
                double width = maxX - minX + 1.0D;
                double depth = maxZ - minZ + 1.0D;
                cross = Math.abs(z - (minZ + (depth - 1.0D) / 2.0D));
                progress = width <= 1.0D ? 1.0D : (orientation == BuildRequestPayload.BuildOrientation.POSITIVE_X ? x - minX : maxX - x) / (width - 1.0D);
                crossWidth = depth;
            }
            case POSITIVE_Z, NEGATIVE_Z -> {
                double width = maxX - minX + 1.0D;
                double depth = maxZ - minZ + 1.0D;
                cross = Math.abs(x - (minX + (width - 1.0D) / 2.0D));
                progress = depth <= 1.0D ? 1.0D : (orientation == BuildRequestPayload.BuildOrientation.POSITIVE_Z ? z - minZ : maxZ - z) / (depth - 1.0D);
                crossWidth = width;
            }
            default -> throw new IllegalStateException();
        }

        return insideTriangleAtProgress(cross, crossWidth, progress);
    }

    /**
     * Progress outside 0 to 1 means a cell past either end, which counts as outside. That makes
     * the first and last rows count as edges for hollow triangles. The 0.5 floor keeps the centre
     * cell at the tip, where the raw half-width is zero.
     */
    private static boolean insideTriangleAtProgress(double distanceFromCenter, double crossWidth, double progress) {
        if (progress < 0.0D || progress > 1.0D) {
            return false;
        }
        return distanceFromCenter <= Math.max(0.5D, crossWidth / 2.0D * progress);
    }

    /**
     * Neighbour offsets cover the width and progress axes of the 3D triangle: x and y for Y
     * orientations, x and z for X and Z ones.
     */
    private static int[][] trianglePlaneNeighbors(BuildRequestPayload.BuildOrientation orientation) {
        return switch (orientation) {
            case POSITIVE_Y, NEGATIVE_Y -> new int[][]{{1, 0, 0}, {-1, 0, 0}, {0, 1, 0}, {0, -1, 0}};
            case POSITIVE_X, NEGATIVE_X, POSITIVE_Z, NEGATIVE_Z -> new int[][]{{1, 0, 0}, {-1, 0, 0}, {0, 0, 1}, {0, 0, -1}};
        };
    }

    /**
     * Flat selections keep the clicked box as it is. Otherwise the three sizes are reassigned to
     * axes by the orientation and centred on the corners' midpoint. Corners 0,0,0 and 4,2,8 with
     * POSITIVE_Y give sizes 5, 9 and 3 on x, y and z. The result spans x 0 to 4, y -3 to 5 and z 3
     * to 5.
     */
    private static OrientedBounds orientBounds(BlockPos pos1, BlockPos pos2, BuildRequestPayload.BuildOrientation orientation) {
        if (pos1.getX() == pos2.getX() || pos1.getY() == pos2.getY() || pos1.getZ() == pos2.getZ()) {
            return rawBounds(pos1, pos2);
        }

        // Remap the box dimensions onto the chosen axis, keeping it centred between both corners
        int sizeX = Math.abs(pos2.getX() - pos1.getX()) + 1;
        int sizeY = Math.abs(pos2.getY() - pos1.getY()) + 1;
        int sizeZ = Math.abs(pos2.getZ() - pos1.getZ()) + 1;
        int lx;
        int ly;
        int lz;
        switch (orientation) {
            case POSITIVE_Y, NEGATIVE_Y -> {
                lx = sizeX;
                ly = sizeZ;
                lz = sizeY;
            }
            case POSITIVE_X, NEGATIVE_X -> {
                lx = sizeZ;
                ly = sizeY;
                lz = sizeX;
            }
            default -> {
                lx = sizeX;
                ly = sizeY;
                lz = sizeZ;
            }
        }

        // Each axis is centred on its own midpoint, so a remapped box can extend past both clicked
        // corners.
        int mx = minForCenteredLength(pos1.getX(), pos2.getX(), lx);
        int my = minForCenteredLength(pos1.getY(), pos2.getY(), ly);
        int mz = minForCenteredLength(pos1.getZ(), pos2.getZ(), lz);
        return new OrientedBounds(mx, mx + lx - 1, my, my + ly - 1, mz, mz + lz - 1);
    }

    private static OrientedBounds rawBounds(BlockPos pos1, BlockPos pos2) {
        return new OrientedBounds(
                Math.min(pos1.getX(), pos2.getX()), Math.max(pos1.getX(), pos2.getX()),
                Math.min(pos1.getY(), pos2.getY()), Math.max(pos1.getY(), pos2.getY()),
                Math.min(pos1.getZ(), pos2.getZ()), Math.max(pos1.getZ(), pos2.getZ())
        );
    }

    /**
     * Floor keeps the box on whole blocks when an even length sits on a midpoint. Corners 0 and 3
     * with length 2 give floor(1.5 - 0.5) = 1, so the box covers 1 to 2.
     */
    private static int minForCenteredLength(int first, int second, int length) {
        return (int) Math.floor((first + second) / 2.0D - (length - 1) / 2.0D);
    }

    /**
     * Checked again at placement time because the chunk or block may have changed since the
     * request was validated. A replaceable block such as grass is overwritten in place.
     */
    private static boolean tryPlaceBlock(ServerLevel world, BlockPos pos, BlockState state) {
        if (!world.getChunkSource().hasChunk(pos.getX() >> 4, pos.getZ() >> 4)) {
            return false;
        }
        BlockState existing = world.getBlockState(pos);
        if (!existing.isAir() && !existing.canBeReplaced()) {
            return false;
        }
        world.setBlockAndUpdate(pos, state);
        return true;
    }

    private static boolean destroyBlockWithWand(ServerLevel world, BlockPos pos, BlockState state, ServerPlayer player) {
        // The block entity is read before destroyBlock removes it, so dropResources can still
        // include its contents.
        BlockEntity blockEntity = state.hasBlockEntity() ? world.getBlockEntity(pos) : null;
        // Drops are turned off in destroyBlock and produced manually below, so they use the held
        // wand as the tool and are skipped in creative.
        if (!world.destroyBlock(pos, false, player)) {
            return false;
        }
        if (!player.isCreative()) {
            Block.dropResources(state, world, pos, blockEntity, player, player.getMainHandItem());
        }
        return true;
    }

    /**
     * Creative pays nothing. For ARCANE, the cost is checked against the wand's energy and then
     * charged in one damageWand call. Other tiers are not charged here; REDSTONE wands wear per
     * block inside the animations.
     */
    private static boolean reserveOperationCost(ServerPlayer player, ServerLevel world, int affectedBlocks, WandInputHandler.WandTier tier) {
        if (player.isCreative()) {
            return true;
        }

        ItemStack wand = player.getMainHandItem();
        int cost = tier.operationCostForBlocks(affectedBlocks);
        if (tier == WandInputHandler.WandTier.ARCANE) {
            int available = ArcaneWandItem.getEnergy(wand);
            if (available < cost) {
                player.sendOverlayMessage(Component.literal("Not enough arcane energy: " + available + "/" + cost).withStyle(ChatFormatting.LIGHT_PURPLE));
                return false;
            }
        }

        if (tier == WandInputHandler.WandTier.ARCANE) {
            WandInputHandler.damageWand(wand, world, cost);
        }
        return true;
    }

    /**
     * Order matters: recovery, then overload lock, then cost. Cooldown and strain are only applied
     * once the cost has gone through. Creative bypasses all of it and creates no balance entry.
     */
    private static boolean prepareErase(ServerPlayer player, ServerLevel world, int affectedBlocks, WandInputHandler.WandTier tier) {
        if (player.isCreative()) {
            return true;
        }

        UUID playerId = player.getUUID();
        // A refused request may leave a fresh entry with both counters at zero; tickEraseBalance
        // removes it on the next tick.
        EraseBalance balance = ERASE_BALANCE.computeIfAbsent(playerId, ignored -> new EraseBalance());
        if (balance.cooldownTicks > 0) {
            player.sendOverlayMessage(Component.literal("Wand is recovering: " + formatSeconds(balance.cooldownTicks) + "s").withStyle(ChatFormatting.RED));
            return false;
        }

        if (tier == WandInputHandler.WandTier.ARCANE && balance.overload >= ARCANE_OVERLOAD_MAX) {
            // Hitting the cap turns into a timed lock. The overload still decays each tick, so the
            // wand is usable again once both the lock and the overload have dropped.
            balance.cooldownTicks = Math.max(balance.cooldownTicks, ARCANE_OVERLOAD_LOCK_TICKS);
            player.sendOverlayMessage(Component.literal("Arcane wand is overloaded: " + formatSeconds(balance.cooldownTicks) + "s").withStyle(ChatFormatting.LIGHT_PURPLE));
            return false;
        }

        // Computed only for the message below; reserveOperationCost works out and charges the cost
        // itself.
        int cost = tier.operationCostForBlocks(affectedBlocks);
        if (!reserveOperationCost(player, world, affectedBlocks, tier)) {
            return false;
        }

        int cooldown = tier == WandInputHandler.WandTier.ARCANE
                ? ARCANE_ERASE_BASE_COOLDOWN + ((affectedBlocks + 63) / 64) * ARCANE_ERASE_COOLDOWN_PER_64
                : REDSTONE_ERASE_BASE_COOLDOWN + ((affectedBlocks + 63) / 64) * REDSTONE_ERASE_COOLDOWN_PER_64;
        balance.cooldownTicks = cooldown;

        if (tier == WandInputHandler.WandTier.ARCANE) {
            // Strain rises by ceil(blocks / 4) with a minimum of 1. Erasing 10 blocks adds (10 +
            // 3) / 4 = 3, and the total stays at 100 or below.
            balance.overload = Math.min(ARCANE_OVERLOAD_MAX, balance.overload + Math.max(1, (affectedBlocks + ARCANE_OVERLOAD_PER_BLOCK - 1) / ARCANE_OVERLOAD_PER_BLOCK));
            player.sendOverlayMessage(Component.literal("Arcane strain " + balance.overload + "% | cost " + cost + " Mana")
                    .withStyle(ChatFormatting.LIGHT_PURPLE));
        } else {
            player.sendOverlayMessage(Component.literal("Redstone wear " + cost + " durability | recovery " + formatSeconds(cooldown) + "s")
                    .withStyle(ChatFormatting.RED));
        }

        return true;
    }

    /**
     * Runs once per tick before the animations. Each counter falls by one, so an entry lasts at
     * most as many ticks as its larger counter.
     */
    private static void tickEraseBalance() {
        ERASE_BALANCE.values().removeIf(balance -> {
            if (balance.cooldownTicks > 0) {
                balance.cooldownTicks--;
            }
            if (balance.overload > 0) {
                balance.overload = Math.max(0, balance.overload - ARCANE_OVERLOAD_DECAY);
            }
            return balance.cooldownTicks == 0 && balance.overload == 0;
        });
    }

    private static String formatSeconds(int ticks) {
        // Converts at 20 ticks per second; Locale.ROOT keeps a dot as the decimal mark whatever
        // the server locale. 50 ticks prints 2.5.
        return String.format(Locale.ROOT, "%.1f", ticks / 20.0F);
    }

    /**
     * Immutable progress snapshot of one build. Each step queues a new record with nextIndex,
     * placed and ticks advanced. wand is the player's held stack, damaged directly for REDSTONE.
     */
    private record BuildAnimation(
            ServerLevel world,
            UUID playerId,
            List<BlockPos> positions,
            BlockState state,
            BuildRequestPayload.BuildMode mode,
            WandInputHandler.WandTier tier,
            ItemStack wand,
            boolean itemsTaken,
            int nextIndex,
            int placed,
            int ticks
    ) {
        /**
         * Starting state: no position visited, none placed, tick counter at zero.
         */
        private BuildAnimation(ServerLevel world, UUID playerId, List<BlockPos> positions, BlockState state, BuildRequestPayload.BuildMode mode, WandInputHandler.WandTier tier, ItemStack wand, boolean itemsTaken) {
            this(world, playerId, positions, state, mode, tier, wand, itemsTaken, 0, 0, 0);
        }

        /**
         * If the player is offline, the method returns without re-queueing, so the animation ends
         * there.
         */
        private void run() {
            if (world == null || positions.isEmpty()) {
                return;
            }
            ServerPlayer player = world.getServer().getPlayerList().getPlayer(playerId);
            if (player == null) {
                return;
            }

            int total = positions.size();
            // ticks counts calls, and a batch runs only on multiples of the tier interval. The
            // first call always runs. With an interval of 3, batches run at ticks 0, 3, 6 and so
            // on, and the calls in between only re-queue.
            if (ticks > 0 && ticks % tier.buildTickInterval() != 0) {
                BUILD_ANIMATIONS.add(new BuildAnimation(world, playerId, positions, state, mode, tier, wand, itemsTaken, nextIndex, placed, ticks + 1));
                return;
            }
            int index = nextIndex;
            int placedNow = placed;
            // At most one tier-sized batch per step. index advances past refused positions too, so
            // they are skipped, not retried.
            int limit = Math.min(total, index + tier.buildBlocksPerStep());
            BlockPos soundPos = null;
            while (index < limit) {
                // A broken REDSTONE wand stops the batch. The check after the loop then ends the
                // animation without a finish message or frame pulse, and gives back the items of
                // the blocks not placed.
                if (tier == WandInputHandler.WandTier.REDSTONE && wand.isEmpty()) {
                    break;
                }
                BlockPos pos = positions.get(index++);
                // Per-block recheck of loaded chunk, permission and planner protection, since
                // terrain and claims can change while the build runs.
                if (mayModifyNow(player, world, pos) && tryPlaceBlock(world, pos, state)) {
                    placedNow++;
                    soundPos = pos;
                    // A true result from damageWand is reported as the wand breaking. The next
                    // loop pass or the check below then stops the build.
                    if (tier == WandInputHandler.WandTier.REDSTONE && WandInputHandler.damageWand(wand, world, 1)) {
                        player.sendOverlayMessage(Component.literal("Redstone wand broke during building.").withStyle(ChatFormatting.RED));
                    }
                    // Large builds show particles only on every eighth placed block; builds of 96
                    // positions or fewer show them on every block.
                    if ((placedNow & 7) == 0 || total <= 96) {
                        world.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, state), pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, 3, 0.18, 0.18, 0.18, 0.02);
                    }
                }
            }

            if (tier == WandInputHandler.WandTier.REDSTONE && wand.isEmpty()) {
                refundUnplaced(player, placedNow);
                return;
            }

            // The sound plays at most every other tick counter and always on the last batch, so
            // fast tiers do not stack place sounds.
            if (soundPos != null && ((ticks % 2 == 0) || index >= total)) {
                world.playSound(null, soundPos, SoundEvents.STONE_PLACE, SoundSource.BLOCKS, 0.35F, 1.15F);
            }

            // Finishes by announcing the count, starting the outline pulse over all positions, and
            // refunding items for every position that was skipped.
            if (index >= total) {
                player.sendOverlayMessage(Component.literal("Built " + placedNow + " blocks (" + mode.name() + ")").withStyle(ChatFormatting.GREEN));
                        BUILD_FRAME_PULSES.add(BuildFramePulse.from(world, positions));
                refundUnplaced(player, placedNow);
                return;
            }

                    BUILD_ANIMATIONS.add(new BuildAnimation(world, playerId, positions, state, mode, tier, wand, itemsTaken, index, placedNow, ticks + 1));
        }

        /**
         * Items were taken for every position when the build began, so those of the blocks that
         * were skipped or never reached go back to the player.
         */
        private void refundUnplaced(ServerPlayer player, int placedNow) {
            if (itemsTaken && placedNow < positions.size()) {
                player.getInventory().placeItemBackInInventory(new ItemStack(state.getBlock(), positions.size() - placedNow));
            }
        }
    }

        /**
         * Short particle effect that runs a glowing segment along the 12 edges of a box. It lasts
         * twelve calls, tick 0 to 11, re-queuing itself each time with tick advanced.
         */
        private record BuildFramePulse(
            ServerLevel world,
            int minX,
            int maxX,
            int minY,
            int maxY,
            int minZ,
            int maxZ,
            int tick
        ) {
        /**
         * Callers pass non-empty lists, so the extremes are always real. Adding one to each max
         * moves the frame to the outer faces of the last blocks.
         */
        private static BuildFramePulse from(ServerLevel world, List<BlockPos> positions) {
            int minX = Integer.MAX_VALUE;
            int minY = Integer.MAX_VALUE;
            int minZ = Integer.MAX_VALUE;
            int maxX = Integer.MIN_VALUE;
            int maxY = Integer.MIN_VALUE;
            int maxZ = Integer.MIN_VALUE;
            for (BlockPos pos : positions) {
                minX = Math.min(minX, pos.getX());
                minY = Math.min(minY, pos.getY());
                minZ = Math.min(minZ, pos.getZ());
                maxX = Math.max(maxX, pos.getX());
                maxY = Math.max(maxY, pos.getY());
                maxZ = Math.max(maxZ, pos.getZ());
            }
                    return new BuildFramePulse(world, minX, maxX + 1, minY, maxY + 1, minZ, maxZ + 1, 0);
        }

        private void run() {
            // After tick 11 the pulse stops by not re-queuing itself.
            if (world == null || tick > 11) {
                return;
            }

            double perimeter = Math.max(1.0D, outlineLength());
            // The head runs from 0 to perimeter + 18 over ticks 0 to 11, with the tail 18 units
            // behind. The segment enters at the start of the outline and has fully left it by the
            // last tick, when only the final point still matches.
            double head = (tick / 11.0D) * (perimeter + 18.0D);
            double tail = head - 18.0D;
            spawnWaveOnOutline(head, tail, perimeter);

            // Two chimes, at the first and seventh call, the second pitched higher, both played at
            // the minimum corner.
            if (tick == 0 || tick == 6) {
                world.playSound(null, minX + 0.5D, minY + 0.5D, minZ + 0.5D, SoundEvents.AMETHYST_CLUSTER_HIT, SoundSource.BLOCKS, 0.55F, tick == 0 ? 1.55F : 1.9F);
            }

                    BUILD_FRAME_PULSES.add(new BuildFramePulse(world, minX, maxX, minY, maxY, minZ, maxZ, tick + 1));
        }

        private double outlineLength() {
            // Sum of all 12 edges, four per axis. Each edge counts as at least 1, matching the
            // 1-unit minimum length in spawnEdge.
            return 4.0D * Math.max(1, maxX - minX) + 4.0D * Math.max(1, maxY - minY) + 4.0D * Math.max(1, maxZ - minZ);
        }

        /**
         * Edges are laid out in order: bottom rectangle, top rectangle, then the four verticals.
         * The cursor carries the distance already walked, so the segment moves through them in
         * that order. The tenth call also adds a burst at the box centre.
         */
        private void spawnWaveOnOutline(double head, double tail, double perimeter) {
            double cursor = 0.0D;
            cursor = spawnEdge(cursor, head, tail, minX, minY, minZ, maxX, minY, minZ);
            cursor = spawnEdge(cursor, head, tail, maxX, minY, minZ, maxX, minY, maxZ);
            cursor = spawnEdge(cursor, head, tail, maxX, minY, maxZ, minX, minY, maxZ);
            cursor = spawnEdge(cursor, head, tail, minX, minY, maxZ, minX, minY, minZ);

            cursor = spawnEdge(cursor, head, tail, minX, maxY, minZ, maxX, maxY, minZ);
            cursor = spawnEdge(cursor, head, tail, maxX, maxY, minZ, maxX, maxY, maxZ);
            cursor = spawnEdge(cursor, head, tail, maxX, maxY, maxZ, minX, maxY, maxZ);
            cursor = spawnEdge(cursor, head, tail, minX, maxY, maxZ, minX, maxY, minZ);

            cursor = spawnEdge(cursor, head, tail, minX, minY, minZ, minX, maxY, minZ);
            cursor = spawnEdge(cursor, head, tail, maxX, minY, minZ, maxX, maxY, minZ);
            cursor = spawnEdge(cursor, head, tail, maxX, minY, maxZ, maxX, maxY, maxZ);
            spawnEdge(cursor, head, tail, minX, minY, maxZ, minX, maxY, maxZ);

            if (tick == 10) {
                world.sendParticles(ParticleTypes.END_ROD,
                        (minX + maxX) / 2.0D,
                        (minY + maxY) / 2.0D,
                        (minZ + maxZ) / 2.0D,
                        12,
                        Math.max(0.4D, (maxX - minX) * 0.08D),
                        Math.max(0.4D, (maxY - minY) * 0.08D),
                        Math.max(0.4D, (maxZ - minZ) * 0.08D),
                        0.01D);
            }
        }

        /**
         * Samples steps + 1 points, both ends included, about one per block of edge. A point
         * lights only if its distance along the whole outline lies between tail and head. For an
         * edge of length 5, the points sit at cursor + 0 to cursor + 5. Mixing tick into the
         * modulo makes the sparkle points shift between frames.
         */
        private double spawnEdge(double cursor, double head, double tail, double x0, double y0, double z0, double x1, double y1, double z1) {
            double dx = x1 - x0;
            double dy = y1 - y0;
            double dz = z1 - z0;
            double length = Math.max(1.0D, Math.sqrt(dx * dx + dy * dy + dz * dz));
            int steps = Math.max(1, (int) Math.ceil(length));
            for (int i = 0; i <= steps; i++) {
                double distance = cursor + length * i / steps;
                if (distance >= tail && distance <= head) {
                    double t = i / (double) steps;
                    world.sendParticles(BUILD_PULSE_DUST, x0 + dx * t, y0 + dy * t, z0 + dz * t, 1, 0.015D, 0.015D, 0.015D, 0.0D);
                    if ((i + tick) % 5 == 0) {
                        world.sendParticles(ParticleTypes.END_ROD, x0 + dx * t, y0 + dy * t, z0 + dz * t, 1, 0.01D, 0.01D, 0.01D, 0.0D);
                    }
                }
            }
            // The full length is returned even when no point was lit, so later edges keep their
            // place on the outline.
            return cursor + length;
        }
    }

    /**
     * Erase counterpart of BuildAnimation. It carries no block state or items; drops come from
     * destroyBlockWithWand when each block is removed.
     */
    private record EraseAnimation(
            ServerLevel world,
            UUID playerId,
            List<BlockPos> positions,
            BuildRequestPayload.BuildMode mode,
            WandInputHandler.WandTier tier,
            ItemStack wand,
            int nextIndex,
            int removed,
            int ticks
    ) {
        /**
         * Starting state: nothing visited or removed, tick counter at zero.
         */
        private EraseAnimation(ServerLevel world, UUID playerId, List<BlockPos> positions, BuildRequestPayload.BuildMode mode, WandInputHandler.WandTier tier, ItemStack wand) {
            this(world, playerId, positions, mode, tier, wand, 0, 0, 0);
        }

        private void run() {
            if (world == null || positions.isEmpty()) {
                return;
            }
            ServerPlayer player = world.getServer().getPlayerList().getPlayer(playerId);
            if (player == null) {
                return;
            }

            int total = positions.size();
            // Same interval gating as builds, using the tier's erase interval.
            if (ticks > 0 && ticks % tier.eraseTickInterval() != 0) {
                ERASE_ANIMATIONS.add(new EraseAnimation(world, playerId, positions, mode, tier, wand, nextIndex, removed, ticks + 1));
                return;
            }
            int index = nextIndex;
            int removedNow = removed;
            int limit = Math.min(total, index + tier.eraseBlocksPerStep());
            BlockPos soundPos = null;
            while (index < limit) {
                if (tier == WandInputHandler.WandTier.REDSTONE && wand.isEmpty()) {
                    break;
                }
                BlockPos pos = positions.get(index++);
                // The state is read fresh at removal time, so particles and drops match what is
                // there now, and blocks changed since the scan are checked again by canEraseBlock.
                BlockState state = world.getBlockState(pos);
                if (mayModifyNow(player, world, pos) && canEraseBlock(world, pos, state) && destroyBlockWithWand(world, pos, state, player)) {
                    removedNow++;
                    soundPos = pos;
                    if (tier == WandInputHandler.WandTier.REDSTONE && WandInputHandler.damageWand(wand, world, 1)) {
                        player.sendOverlayMessage(Component.literal("Redstone wand broke during erasing.").withStyle(ChatFormatting.RED));
                    }
                    // Every fourth removal shows particles, or every removal when 64 positions or
                    // fewer are queued.
                    if ((removedNow & 3) == 0 || total <= 64) {
                        world.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, state), pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, 4, 0.22, 0.22, 0.22, 0.04);
                    }
                }
            }

            // A broken REDSTONE wand ends the erase with no finish message or pulse; no items were
            // taken, so there is nothing to refund.
            if (tier == WandInputHandler.WandTier.REDSTONE && wand.isEmpty()) {
                return;
            }

            if (soundPos != null && ((ticks % 2 == 0) || index >= total)) {
                world.playSound(null, soundPos, SoundEvents.STONE_BREAK, SoundSource.BLOCKS, 0.45F, 0.85F);
            }

            if (index >= total) {
                player.sendOverlayMessage(Component.literal("Removed " + removedNow + " blocks (" + mode.name() + ")").withStyle(ChatFormatting.YELLOW));
                BUILD_FRAME_PULSES.add(BuildFramePulse.from(world, positions));
                return;
            }

            ERASE_ANIMATIONS.add(new EraseAnimation(world, playerId, positions, mode, tier, wand, index, removedNow, ticks + 1));
        }
    }

    /**
     * Walks the same shape cells as a build. scanned counts every shape cell, while positions
     * keeps only those canEraseBlock accepts at scan time.
     */
    private static ScanResult collectErasePositions(
            ServerLevel world,
            int minX,
            int maxX,
            int minY,
            int maxY,
            int minZ,
            int maxZ,
            BuildRequestPayload.BuildMode mode,
            BuildRequestPayload.BuildOrientation orientation
    ) {
        int scanned = 0;
        List<BlockPos> positions = new ArrayList<>();
        for (int x = minX; x <= maxX; x++) {
            for (int y = minY; y <= maxY; y++) {
                for (int z = minZ; z <= maxZ; z++) {
                    if (!shouldBuild(mode, x, y, z, minX, maxX, minY, maxY, minZ, maxZ, orientation)) {
                        continue;
                    }
                    scanned++;
                    BlockPos pos = new BlockPos(x, y, z);
                    if (canEraseBlock(world, pos, world.getBlockState(pos))) {
                        positions.add(pos);
                    }
                }
            }
        }
        return new ScanResult(positions, scanned);
    }

    private static boolean canEraseBlock(ServerLevel world, BlockPos pos, BlockState state) {
        // A negative destroy speed marks blocks that cannot be broken by hand, such as bedrock, so
        // they are left in place.
        return !state.isAir() && state.getDestroySpeed(world, pos) >= 0.0F;
    }

    /**
     * Chunk presence is checked first so the permission and planner checks never touch an unloaded
     * position.
     */
    private static boolean mayModifyNow(ServerPlayer player, ServerLevel world, BlockPos pos) {
        return world.getChunkSource().hasChunk(pos.getX() >> 4, pos.getZ() >> 4)
                && player.mayInteract(world, pos)
                && !NetworkHandler.isProtectedPlannerBlock(world, pos);
    }

    /**
     * Matches by item only, across every inventory slot, and returns as soon as the running total
     * is enough.
     */
    private static boolean hasEnoughItems(ServerPlayer player, Block block, int count) {
        int found = 0;
        for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
            ItemStack stack = player.getInventory().getItem(i);
            if (stack.getItem() == block.asItem()) {
                found += stack.getCount();
                if (found >= count) return true;
            }
        }
        return found >= count;
    }

    /**
     * Shrinks matching stacks from the first slot onward until the count is met. It relies on
     * hasEnoughItems having passed in the same call, since running short is not reported.
     */
    private static void consumeItems(ServerPlayer player, Block block, int count) {
        int remaining = count;
        for (int i = 0; i < player.getInventory().getContainerSize() && remaining > 0; i++) {
            ItemStack stack = player.getInventory().getItem(i);
            if (stack.getItem() == block.asItem()) {
                int take = Math.min(remaining, stack.getCount());
                stack.shrink(take);
                remaining -= take;
            }
        }
    }

    /**
     * Inclusive block bounds with min never above max on any axis, as both orientBounds paths
     * build them.
     */
    private record OrientedBounds(
            int minX,
            int maxX,
            int minY,
            int maxY,
            int minZ,
            int maxZ
    ) {
    }

    /**
     * positions are the erasable cells; scanned counts every shape cell looked at, for the
     * empty-result message.
     */
    private record ScanResult(
            List<BlockPos> positions,
            int scanned
    ) {
    }

    /**
     * Mutable on purpose: prepareErase and tickEraseBalance change the map's entries in place
     * instead of replacing them.
     */
    private static final class EraseBalance {
        private int cooldownTicks;
        private int overload;
    }
}
