/*
 * Registers the mod's three payloads and handles them. Build requests are passed to BuildingLogic,
 * totem requests place or remove a Planner Totem, and a prompt goes back to the client when a
 * placement would replace the current totem. Static fields hold the server's single active totem
 * for all levels, plus the LEVEL and paid diamonds of the last active totem removed, which the
 * next placement inherits. The zone queries build their box from the active totem's position and
 * LEVEL, and clearServerState resets all of this state.
 */
package com.belmerix.architecturalbuildingwand.network;

import com.belmerix.architecturalbuildingwand.ArchitecturalBuildingWand;
import com.belmerix.architecturalbuildingwand.block.ModBlocks;
import com.belmerix.architecturalbuildingwand.block.PlannerTotemBlock;
import com.belmerix.architecturalbuildingwand.block.PlannerTotemBlockEntity;
import com.belmerix.architecturalbuildingwand.input.WandInputHandler;
import com.belmerix.architecturalbuildingwand.logic.BuildingLogic;

import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.NameAndId;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class NetworkHandler {
    /**
     * Its string form is the version handed to the payload registrar for these payloads.
     */
    private static final int PROTOCOL_VERSION = 2;
    /**
     * The one tracked totem across all levels, or null when there is none.
     */
    private static TotemLocation activeTotem;
    /**
     * Carried over from the last active totem that was removed, and applied when a totem is placed
     * while none is active.
     */
    private static int lastActiveTotemLevel = 0;
    private static int lastActiveTotemPaidDiamonds = 0;

    private NetworkHandler() {
    }

    public static void registerPayloadHandlers(RegisterPayloadHandlersEvent event) {
        ArchitecturalBuildingWand.LOGGER.info("Registering network handlers for {}", ArchitecturalBuildingWand.MOD_ID);
        PayloadRegistrar registrar = event.registrar(Integer.toString(PROTOCOL_VERSION));
        registrar.playToServer(BuildRequestPayload.ID, BuildRequestPayload.CODEC, NetworkHandler::handleBuildRequest)
                .playToServer(PlannerTotemRequestPayload.ID, PlannerTotemRequestPayload.CODEC, NetworkHandler::handlePlannerTotemRequest)
                .playToClient(PlannerTotemPromptPayload.ID, PlannerTotemPromptPayload.CODEC, NetworkHandler::handlePlannerTotemPrompt);
    }

    public static void sendBuildRequest(BuildRequestPayload payload) {
        ClientPacketDistributor.sendToServer(payload);
    }

    public static void sendPlannerTotemRequest(PlannerTotemRequestPayload payload) {
        ClientPacketDistributor.sendToServer(payload);
    }

    private static void sendPlannerTotemPrompt(ServerPlayer player) {
        PacketDistributor.sendToPlayer(player, new PlannerTotemPromptPayload());
    }

    /**
     * Ignores anything that is not from a server player on a running server, and passes the
     * payload fields unchanged to BuildingLogic.
     */
    private static void handleBuildRequest(BuildRequestPayload payload, IPayloadContext context) {
        if (!(context.player() instanceof ServerPlayer player) || player.level().getServer() == null) {
            return;
        }
        BuildingLogic.processBuildRequest(player, player.level().getServer(), payload.pos1(), payload.pos2(),
                payload.buildMode(), payload.operation(), payload.orientation(), payload.blockType(),
                payload.blockRotation());
    }

    /**
     * A request flag of false means remove the totem at pos. True means place one there, and
     * replace confirms that the current totem may be swapped out.
     */
    private static void handlePlannerTotemRequest(PlannerTotemRequestPayload payload, IPayloadContext context) {
        if (!(context.player() instanceof ServerPlayer player) || player.level().getServer() == null) {
            return;
        }

        MinecraftServer server = player.level().getServer();
        if (!payload.request()) {
            // Removal needs operator status before any position or block check is made.
            if (!server.getPlayerList().isOp(new NameAndId(player.getGameProfile()))) {
                player.sendOverlayMessage(Component.literal("Planner Zone requires OP permission to remove the Totem.")
                        .withStyle(ChatFormatting.RED));
                return;
            }

            ServerLevel removalLevel = player.level();
            // The active totem is removed from its own level, whatever the player's distance or
            // dimension. Any other position must be within 8 blocks, since the squared distance is
            // limited to 64.
            if (activeTotem != null && activeTotem.pos().equals(payload.pos())) {
                removalLevel = activeTotem.level();
            } else if (player.blockPosition().distSqr(payload.pos()) > 64.0D) {
                return;
            }
            // Loads the chunk so the block lookup below reads the real block. Shifting right by 4
            // turns a block coordinate into a chunk coordinate, so x = -17 gives -2.
            removalLevel.getChunk(payload.pos().getX() >> 4, payload.pos().getZ() >> 4);

            BlockState oldState = removalLevel.getBlockState(payload.pos());
            // If no totem stands there, a stale active pointer to that spot is cleared and nothing
            // is removed.
            if (!oldState.is(ModBlocks.PLANNER_TOTEM.get())) {
                if (activeTotem != null && activeTotem.pos().equals(payload.pos())) {
                    activeTotem = null;
                }
                return;
            }

            // Only the active totem's level and diamonds are saved, so a later placement with no
            // active totem can restore them.
            if (activeTotem != null && activeTotem.pos().equals(payload.pos())) {
                lastActiveTotemLevel = oldState.getValue(PlannerTotemBlock.LEVEL);
                if (removalLevel.getBlockEntity(payload.pos()) instanceof PlannerTotemBlockEntity totemBe) {
                    lastActiveTotemPaidDiamonds = totemBe.getPaidDiamonds();
                }
            }

            // The interaction block on top is removed first, without drops, so no half-built pair
            // is left behind.
            if (removalLevel.getBlockState(payload.pos().above()).is(ModBlocks.PLANNER_TOTEM_INTERACTION.get())) {
                removalLevel.removeBlock(payload.pos().above(), false);
            }
            removalLevel.destroyBlock(payload.pos(), false, player);
            if (activeTotem != null && activeTotem.pos().equals(payload.pos())) {
                activeTotem = null;
            }
            player.sendOverlayMessage(Component.literal("Planner Totem removed.").withStyle(ChatFormatting.YELLOW));
            return;
        }

        // Placement requires a wand in the main hand and operator status.
        if (!WandInputHandler.isWand(player.getMainHandItem())) {
            return;
        }
        if (!server.getPlayerList().isOp(new NameAndId(player.getGameProfile()))) {
            player.sendOverlayMessage(Component.literal("Planner Zone requires OP permission to activate.")
                    .withStyle(ChatFormatting.RED));
            return;
        }

        ServerLevel level = player.level();
        // The spot must be within 6 blocks (squared distance 36), inside the world for both cells,
        // open to interaction for this player, and replaceable in both cells.
        if (player.blockPosition().distSqr(payload.pos()) > 36.0D
                || !level.isInWorldBounds(payload.pos())
                || !level.isInWorldBounds(payload.pos().above())
                || !player.mayInteract(level, payload.pos())
                || !level.getBlockState(payload.pos()).canBeReplaced()
                || !level.getBlockState(payload.pos().above()).canBeReplaced()) {
            player.sendOverlayMessage(Component.literal("Cannot place Planner Totem there. Move to a clear block.")
                    .withStyle(ChatFormatting.RED));
            return;
        }

        int oldLevel = 0;
        int oldPaidDiamonds = 0;
        // hasActiveTotem also drops a pointer whose block is gone. The old values are read before
        // the replace check, but without replace the method only sends the prompt and returns,
        // changing nothing.
        if (hasActiveTotem()) {
            ServerLevel removalLevel = activeTotem.level();
            removalLevel.getChunk(activeTotem.pos().getX() >> 4, activeTotem.pos().getZ() >> 4);
            BlockState oldState = removalLevel.getBlockState(activeTotem.pos());
            if (oldState.is(ModBlocks.PLANNER_TOTEM.get())) {
                oldLevel = oldState.getValue(PlannerTotemBlock.LEVEL);
                if (removalLevel.getBlockEntity(activeTotem.pos()) instanceof PlannerTotemBlockEntity totemBe) {
                    oldPaidDiamonds = totemBe.getPaidDiamonds();
                }
            }
            if (!payload.replace()) {
                sendPlannerTotemPrompt(player);
                return;
            }
            // Recorded so that, once this totem is removed, a later placement with no active totem
            // still inherits them.
            lastActiveTotemLevel = oldLevel;
            lastActiveTotemPaidDiamonds = oldPaidDiamonds;
            if (removalLevel.getBlockState(activeTotem.pos().above()).is(ModBlocks.PLANNER_TOTEM_INTERACTION.get())) {
                removalLevel.removeBlock(activeTotem.pos().above(), false);
            }
            removalLevel.removeBlock(activeTotem.pos(), false);
            activeTotem = null;
            player.sendOverlayMessage(Component.literal("Previous Totem removed.").withStyle(ChatFormatting.YELLOW));
        } else {
            // With no active totem, the values saved at the last removal are used. Both are 0
            // after clearServerState.
            oldLevel = lastActiveTotemLevel;
            oldPaidDiamonds = lastActiveTotemPaidDiamonds;
        }

        BlockState newState = ModBlocks.PLANNER_TOTEM.get().defaultBlockState()
                .setValue(PlannerTotemBlock.LEVEL, oldLevel);
        level.setBlockAndUpdate(payload.pos(), newState);
        level.setBlockAndUpdate(payload.pos().above(), ModBlocks.PLANNER_TOTEM_INTERACTION.get().defaultBlockState());
        
        // The block entity only exists after setBlockAndUpdate, so the diamonds are restored
        // afterwards, and only when there are some to restore.
        if (oldPaidDiamonds > 0) {
            if (level.getBlockEntity(payload.pos()) instanceof PlannerTotemBlockEntity totemBe) {
                totemBe.setPaidDiamonds(oldPaidDiamonds);
            }
        }

        level.sendParticles(ParticleTypes.ENCHANT,
                payload.pos().getX() + 0.5D,
                payload.pos().getY() + 0.75D,
                payload.pos().getZ() + 0.5D,
                28,
                0.48D,
                0.65D,
                0.48D,
                0.08D
        );
        level.playSound(null, payload.pos(), SoundEvents.BEACON_ACTIVATE, SoundSource.BLOCKS, 0.55F, 1.18F);
        // Stores an immutable copy, so a mutable position passed in cannot later move the tracked
        // location.
        activeTotem = new TotemLocation(level, payload.pos().immutable());
        player.sendOverlayMessage(Component.literal("Planner Totem placed. Planner Zone active: 16 x 65 x 16.")
                .withStyle(ChatFormatting.AQUA));
    }

    /**
     * Reaches the client-only class by reflection, so this shared class holds no direct reference
     * to client code. Reflection failures are logged, not rethrown.
     */
    private static void handlePlannerTotemPrompt(PlannerTotemPromptPayload payload, IPayloadContext context) {
        try {
            Class.forName("com.belmerix.architecturalbuildingwand.ArchitecturalBuildingWandClient")
                    .getMethod("handlePlannerTotemPrompt")
                    .invoke(null);
        } catch (ReflectiveOperationException e) {
            ArchitecturalBuildingWand.LOGGER.error("Failed to handle Planner Totem prompt on the client", e);
        }
    }

    /**
     * Checks the tracked position still holds a Planner Totem. If not, the pointer is cleared so
     * every caller sees no active totem.
     */
    private static boolean hasActiveTotem() {
        if (activeTotem == null) {
            return false;
        }
        if (activeTotem.level().getBlockState(activeTotem.pos()).is(ModBlocks.PLANNER_TOTEM.get())) {
            return true;
        }
        activeTotem = null;
        return false;
    }

    /**
     * Returns empty when there is no active totem or it lives in another level. The diameter grows
     * by 14 per LEVEL step. At LEVEL 0, diameter 16 gives minX = x - 7 and an exclusive maxX of x
     * + 9. At LEVEL 1, diameter 30 gives x - 14 to x + 16. The height is 65 blocks starting at the
     * totem's Y.
     */
    public static Optional<AABB> activePlannerZone(ServerLevel requestedLevel) {
        if (!hasActiveTotem() || activeTotem.level() != requestedLevel) {
            return Optional.empty();
        }
        BlockState state = activeTotem.level().getBlockState(activeTotem.pos());
        int level = state.getValue(PlannerTotemBlock.LEVEL);
        int diameter = 16 + level * 14;
        int minX = activeTotem.pos().getX() - ((diameter - 1) / 2);
        int minZ = activeTotem.pos().getZ() - ((diameter - 1) / 2);
        return Optional.of(new AABB(minX, activeTotem.pos().getY(), minZ, minX + diameter,
                activeTotem.pos().getY() + 65, minZ + diameter));
    }

    /**
     * Tests the block's centre point against the zone box.
     */
    public static boolean isInsideActivePlannerZone(ServerLevel level, BlockPos pos) {
        return activePlannerZone(level)
                .map(bounds -> bounds.contains(pos.getX() + 0.5D, pos.getY() + 0.5D, pos.getZ() + 0.5D))
                .orElse(false);
    }

    /**
     * Matches the zone box but reaches one layer lower. Since pos.getY() + 0.5 >= minY - 1, the
     * layer directly under the totem's Y is protected too.
     */
    public static boolean isProtectedPlannerBlock(ServerLevel level, BlockPos pos) {
        return activePlannerZone(level)
                .map(bounds -> pos.getX() + 0.5D >= bounds.minX && pos.getX() + 0.5D < bounds.maxX
                        && pos.getY() + 0.5D >= bounds.minY - 1.0D && pos.getY() + 0.5D < bounds.maxY
                        && pos.getZ() + 0.5D >= bounds.minZ && pos.getZ() + 0.5D < bounds.maxZ)
                .orElse(false);
    }

    public static void clearServerState() {
        activeTotem = null;
        lastActiveTotemLevel = 0;
        lastActiveTotemPaidDiamonds = 0;
    }

    /**
     * Adopts the given position only when no valid active totem exists, so the first totem
     * registered stays active.
     */
    public static void registerExistingTotem(ServerLevel level, BlockPos pos) {
        if (!hasActiveTotem()) {
            activeTotem = new TotemLocation(level, pos.immutable());
        }
    }

    private record TotemLocation(ServerLevel level, BlockPos pos) {
    }
}
