/*
 * Runs server-side rules for wands and planner zones. Lifecycle listeners reset shared state at
 * start and stop; a per-tick listener advances build animations, repairs wand components in both
 * hands and applies zone rules to every player; and interaction and break guards refuse edits to
 * protected planner blocks. Player state lives in a UUID-keyed snapshot map: the first tick inside
 * an active zone saves game mode, flight and food, later ticks in the zone hold food at the saved
 * values, and the first tick outside restores and removes the snapshot. Zone bounds and protection
 * checks come from NetworkHandler.
 */
package com.belmerix.architecturalbuildingwand.logic;

import com.belmerix.architecturalbuildingwand.ArchitecturalBuildingWand;
import com.belmerix.architecturalbuildingwand.block.ModBlocks;
import com.belmerix.architecturalbuildingwand.input.WandInputHandler;
import com.belmerix.architecturalbuildingwand.item.ModItems;
import com.belmerix.architecturalbuildingwand.network.NetworkHandler;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.protocol.game.ClientboundBlockUpdatePacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Abilities;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public class ServerWandHandler {

    /**
     * Holds an entry only for players currently treated as inside a zone; accessed from server
     * event listeners.
     */
    private static final Map<UUID, PlannerPlayerSnapshot> PLANNER_PLAYER_SNAPSHOTS = new HashMap<>();

    /**
     * Must be called once; each call adds another set of listeners.
     */
    public static void register() {
        registerPlannerZoneWorldChangeGuards();

        // Clearing at start as well as after stop drops anything a previous session in the same
        // process left behind.
        NeoForge.EVENT_BUS.addListener((ServerStartingEvent event) -> clearTransientState());
        // Players still inside a zone are restored, and given back the items of builds still
        // running, while they are online, before the shared state is wiped.
        NeoForge.EVENT_BUS.addListener((ServerStoppingEvent event) -> {
            for (ServerPlayer player : event.getServer().getPlayerList().getPlayers()) {
                restorePlannerPlayer(player);
                BuildingLogic.refundRunningBuilds(player);
            }
            BuildingLogic.clearServerState();
            NetworkHandler.clearServerState();
        });
        NeoForge.EVENT_BUS.addListener((ServerStoppedEvent event) -> clearTransientState());
        // Post tick, so the wand and zone rules see the state left after the tick's normal
        // processing.
        NeoForge.EVENT_BUS.addListener((ServerTickEvent.Post event) -> {
            MinecraftServer server = event.getServer();
            BuildingLogic.tickBuildAnimations(server);

            for (ServerPlayer p : server.getPlayerList().getPlayers()) {
                checkAndFixWand(p.getMainHandItem());
                checkAndFixWand(p.getOffhandItem());
                // Runs for every player every tick, both to enter and to leave zone handling;
                // leaving is noticed on the first tick the player is outside.
                applyPlannerZonePlayerRules(p);
            }

            // Every tenth server tick, which is twice a second at the default 20 ticks per second.
            if (server.getTickCount() % 10 == 0) {
                removeHostileMobsFromPlannerZones(server);
            }
        });
    }

    private static void registerPlannerZoneWorldChangeGuards() {
        NeoForge.EVENT_BUS.addListener(PlayerInteractEvent.LeftClickBlock.class, event -> {
            if (!(event.getLevel() instanceof ServerLevel level)) {
                return;
            }

            // The client is sent the real block before canceling so any break it predicted locally
            // is undone.
            if (NetworkHandler.isProtectedPlannerBlock(level, event.getPos())) {
                if (event.getEntity() instanceof ServerPlayer player) {
                    resyncProtectedBlock(player, level, event.getPos());
                }
                event.setCanceled(true);
            }
        });

        ServerVersionCompat.registerProtectedBlockBreakGuard();

        // Refuses block placement in planner zones while leaving other right-click uses alone.
        NeoForge.EVENT_BUS.addListener(PlayerInteractEvent.RightClickBlock.class, event -> {
            Player player = event.getEntity();
            Level world = event.getLevel();
            InteractionHand hand = event.getHand();
            BlockHitResult hitResult = event.getHitVec();

            if (!(world instanceof ServerLevel level)) {
                return;
            }

            ItemStack held = player.getItemInHand(hand);
            // Only block items are checked; tools and other items in hand pass through.
            if (!(held.getItem() instanceof BlockItem)) {
                return;
            }

            // Clicks on a planner totem are let through, so the totem stays usable from inside its
            // own zone.
            if (world.getBlockState(hitResult.getBlockPos()).is(ModBlocks.PLANNER_TOTEM.get())) {
                return;
            }

            // Placement lands on the neighbour across the clicked face; clicking the top of a
            // block at 0, 64, 0 targets 0, 65, 0.
            BlockPos placedPos = hitResult.getBlockPos().relative(hitResult.getDirection());
            boolean playerInside = NetworkHandler.isInsideActivePlannerZone(level, player.blockPosition());
            boolean targetInside = NetworkHandler.isProtectedPlannerBlock(level, placedPos);

            // Standing inside an active zone blocks any placement, even at a position outside it.
            if (playerInside || targetInside) {
                event.setCancellationResult(InteractionResult.FAIL);
                event.setCanceled(true);
            }
        });
    }

    /**
     * Called by ServerVersionCompat; true means the break must be canceled, and it also logs the
     * attempt and resyncs the block for server players.
     */
    static boolean handleProtectedBlockBreak(ServerLevel level, BlockPos pos, Player player) {
        if (!NetworkHandler.isProtectedPlannerBlock(level, pos)) {
            return false;
        }

        ArchitecturalBuildingWand.LOGGER.info(
                "Blocked block break inside Planner Zone: player={}, pos={}",
                player.getName().getString(),
                pos
        );

        if (player instanceof ServerPlayer serverPlayer) {
            resyncProtectedBlock(serverPlayer, level, pos);
        }

        return true;
    }

    /**
     * Sends the current server block state at pos to one player.
     */
    private static void resyncProtectedBlock(ServerPlayer player, ServerLevel level, BlockPos pos) {
        player.connection.send(new ClientboundBlockUpdatePacket(level, pos));
    }

    /**
     * Repairs wand stacks whose components are missing or stale; other stacks are left alone.
     */
    private static void checkAndFixWand(ItemStack stack) {
        if (isWand(stack)) {
            boolean hasData = stack.has(DataComponents.CUSTOM_MODEL_DATA);
            int expectedVariant = WandInputHandler.getVariant(stack);
            // A stack without custom model data counts as variant 0 and mode 0, so it is always
            // rewritten.
            int currentVariant = hasData ? WandInputHandler.getStoredVariant(stack) : 0;
            int currentMode = hasData ? WandInputHandler.getMode(stack) : 0;

            // Mode is raised to at least 1; a stack reading mode 0 is set to its expected variant
            // with mode 1, while an existing mode of 1 or more is kept.
            if (!hasData || currentVariant != expectedVariant || currentMode < 1) {
                WandInputHandler.setModelData(stack, expectedVariant, Math.max(1, currentMode));
            }

            // Same maximum values the item registrations use: 2000 for the arcane wand,
            // REDSTONE_MAX_DURABILITY otherwise.
            int maxDamage = WandInputHandler.isArcaneWand(stack) ? 2000 : WandInputHandler.REDSTONE_MAX_DURABILITY;

            if (!stack.has(DataComponents.MAX_DAMAGE)
                    || stack.get(DataComponents.MAX_DAMAGE) != maxDamage) {
                stack.set(DataComponents.MAX_DAMAGE, maxDamage);

                if (!stack.has(DataComponents.DAMAGE)) {
                    // Damage is only filled in when absent: an arcane stack gets damage 2000,
                    // equal to its maximum, and a redstone stack gets 0; existing damage values
                    // are kept.
                    stack.set(DataComponents.DAMAGE, WandInputHandler.isArcaneWand(stack) ? 2000 : 0);
                }
            }
        }
    }

    private static boolean isWand(ItemStack stack) {
        return ModItems.isWand(stack.getItem());
    }

    /**
     * Either saves a snapshot and applies zone rules, or restores the player when outside an
     * active zone.
     */
    private static void applyPlannerZonePlayerRules(ServerPlayer player) {
        ServerLevel level = player.level();
        UUID id = player.getUUID();

        if (!NetworkHandler.isInsideActivePlannerZone(level, player.blockPosition())) {
            restorePlannerPlayer(player);
            return;
        }

        FoodData food = player.getFoodData();
        // computeIfAbsent takes the snapshot only on the first tick inside, so values applied in
        // the zone are never saved over the originals.
        PlannerPlayerSnapshot saved = PLANNER_PLAYER_SNAPSHOTS.computeIfAbsent(
                id,
                ignored -> new PlannerPlayerSnapshot(
                        player.gameMode(),
                        player.getAbilities().mayfly,
                        player.getAbilities().flying,
                        food.getFoodLevel(),
                        food.getSaturationLevel()
                )
        );

        Abilities abilities = player.getAbilities();
        // onUpdateAbilities is only called when flight was actually off, so the abilities update
        // is not resent every tick.
        if (!abilities.mayfly) {
            abilities.mayfly = true;
            player.onUpdateAbilities();
        }

        // Food and saturation are reset to the saved values every tick, so they do not change
        // while inside the zone.
        food.setFoodLevel(saved.foodLevel());
        food.setSaturation(saved.saturation());
    }

    /**
     * Removing the entry first makes later calls for the same player return at once, so the
     * per-tick call is cheap outside zones.
     */
    private static void restorePlannerPlayer(ServerPlayer player) {
        PlannerPlayerSnapshot saved = PLANNER_PLAYER_SNAPSHOTS.remove(player.getUUID());
        if (saved == null) {
            return;
        }

        // Game mode is only set when it differs, avoiding a needless mode change.
        if (player.gameMode() != saved.gameMode()) {
            player.setGameMode(saved.gameMode());
        }

        Abilities abilities = player.getAbilities();
        abilities.mayfly = saved.mayfly();
        // Flying is restored only if flight is also allowed, so a player without mayfly is never
        // left flying.
        abilities.flying = saved.flying() && saved.mayfly();
        player.onUpdateAbilities();

        player.getFoodData().setFoodLevel(saved.foodLevel());
        player.getFoodData().setSaturation(saved.saturation());
    }

    /**
     * Drops snapshots without restoring anyone, along with build and network server state.
     */
    private static void clearTransientState() {
        PLANNER_PLAYER_SNAPSHOTS.clear();
        BuildingLogic.clearServerState();
        NetworkHandler.clearServerState();
    }

    /**
     * Only levels with an active planner zone are searched, and only inside that zone's bounds.
     */
    private static void removeHostileMobsFromPlannerZones(MinecraftServer server) {
        for (ServerLevel level : server.getAllLevels()) {
            NetworkHandler.activePlannerZone(level).ifPresent(bounds -> {
                // Discards every hostile Mob unless it reports requiresCustomPersistence.
                for (Mob mob : level.getEntitiesOfClass(Mob.class, bounds, entity -> entity instanceof Enemy && !entity.requiresCustomPersistence())) {
                    mob.discard();
                }
            });
        }
    }

    /**
     * Player values captured on the first tick inside a zone and put back on leaving it.
     */
    private record PlannerPlayerSnapshot(
            GameType gameMode,
            boolean mayfly,
            boolean flying,
            int foodLevel,
            float saturation
    ) {
    }
}
