/*
 * Handles client-side input for building wands and holds the item-data helpers the other wand code
 * reads. register() installs the listeners. Planner guards cancel attacks, left clicks and
 * non-wand use while planner mode is on. The right-click-block listener redirects hits onto
 * planned blocks, binds planner totems, routes zone clicks and otherwise starts a ClientLogic
 * draw. A client tick listener detects fresh use-key presses and repairs model data and
 * durability. Variant and mode are stored as floats 0 and 1 of CustomModelData, WandTier maps the
 * variant to speed, limit and cost figures, and damageWand spends durability or Arcane energy on
 * the server.
 */
package com.belmerix.architecturalbuildingwand.input;

import com.belmerix.architecturalbuildingwand.block.ModBlocks;
import com.belmerix.architecturalbuildingwand.client.ClientLogic;
import com.belmerix.architecturalbuildingwand.client.PlannerManager;
import com.belmerix.architecturalbuildingwand.item.ArcaneWandItem;
import com.belmerix.architecturalbuildingwand.item.ModItems;
import com.belmerix.architecturalbuildingwand.network.BuildRequestPayload;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomModelData;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

public class WandInputHandler {

    // --- Wand variants & model data ---
    public static final int REDSTONE_MAX_DURABILITY = 256;
    /**
     * Stored as float index 0 of CustomModelData; clampVariant only accepts values from
     * REDSTONE_VARIANT to ARCANE_VARIANT, so a new variant needs that range widened.
     */
    public static final int REDSTONE_VARIANT = 1;
    public static final int ARCANE_VARIANT = 2;
    /**
     * Use-key state from the previous client tick, so tryBeginPlannerDrawFromLook fires only on
     * the tick the key goes from up to down, not on every tick while it is held.
     */
    private static boolean wasPlannerUseDown = false;

    /**
     * Registers all event listeners related to wand interactions.
     * Includes RightClickBlock, LeftClickBlock, ClientTick events.
     */
    public static void register() {
        registerPlannerInteractionGuards();
        // --- Right Click Handling (Activates Drawing Mode) ---
        NeoForge.EVENT_BUS.addListener((PlayerInteractEvent.RightClickBlock event) -> {
            Player player = event.getEntity();
            Level world = event.getLevel();
            ItemStack stack = event.getItemStack();

            // Leaving planner mode because the player is outside the zone consumes this listener's
            // work, but the event is not cancelled, so vanilla handling of the click continues.
            if (world.isClientSide() && PlannerManager.exitPlannerModeIfOutsideZone()) {
                return;
            }

            BlockHitResult activeHit = event.getHitVec();
            // In planner mode, planned blocks that are not in the world may lie in front of the
            // vanilla hit. A wand ray is cast against them up to the player's block reach, and a
            // hit replaces the vanilla hit for every check below.
            if (world.isClientSide() && PlannerManager.isPlannerMode() && isWand(stack)) {
                double reach = player.getAttributeValue(net.minecraft.world.entity.ai.attributes.Attributes.BLOCK_INTERACTION_RANGE);
                java.util.Optional<BlockHitResult> plannedHitOpt = PlannerManager.raycastPlannedBlockDetailed(player.getEyePosition(), player.getLookAngle(), reach);
                if (plannedHitOpt.isPresent()) {
                    activeHit = plannedHitOpt.get();
                }
            }
            // Both totem checks read the world at the possibly redirected position. A click on the
            // crystal binds the block directly below it. The click is not cancelled on either
            // side.
            boolean hitTotem = world.getBlockState(activeHit.getBlockPos()).is(ModBlocks.PLANNER_TOTEM.get());
            boolean hitTotemCrystal = world.getBlockState(activeHit.getBlockPos()).is(ModBlocks.PLANNER_TOTEM_INTERACTION.get());
            if (hitTotem || hitTotemCrystal) {
                if (world.isClientSide()) {
                    PlannerManager.bindPlannerTotem(hitTotemCrystal ? activeHit.getBlockPos().below() : activeHit.getBlockPos());
                }
                return;
            }

            // A wand click that the planner consumes as a zone edit is cancelled with SUCCESS, so
            // no block is placed or used.
            if (world.isClientSide() && isWand(stack) && PlannerManager.handleZoneBlockClick(activeHit.getBlockPos())) {
                event.setCancellationResult(InteractionResult.SUCCESS);
                event.setCanceled(true);
                return;
            }
            // Clicks on the infuser are left to vanilla and the block's own handling, even when
            // the player holds a wand.
            if (world.getBlockState(activeHit.getBlockPos()).is(ModBlocks.ARCANE_INFUSER.get())) return;

            // Non-wand clicks pass through untouched unless planner mode is on. In that case they
            // are blocked on the client with a warning.
            if (!isWand(stack)) {
                if (world.isClientSide() && PlannerManager.isPlannerMode()) {
                    PlannerManager.warnPlannerInteractionBlocked();
                    event.setCancellationResult(InteractionResult.SUCCESS);
                    event.setCanceled(true);
                }
                return;
            }

            // Start the new drawing process
            if (world.isClientSide()) {
                // Erase targets the clicked block itself; other operations target the neighbour on
                // the clicked face. For example, clicking the top of a block at y=64 starts the
                // draw at y=65.
                BlockPos targetPos = (ClientLogic.getOperation() == BuildRequestPayload.BuildOperation.ERASE)
                        ? activeHit.getBlockPos()
                        : activeHit.getBlockPos().relative(activeHit.getDirection());

                ClientLogic.beginNewDraw(targetPos, activeHit.getDirection());

                // Play activation sound
                int mode = getMode(stack);
                // Pitch 1.2 for mode 1 and 0.8 for any other mode, so the sound differs by mode.
                world.playSound(player, player.blockPosition(), SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.PLAYERS, 0.5f, mode == 1 ? 1.2f : 0.8f);
            }

            // Prevent block placement logic
            event.setCancellationResult(InteractionResult.SUCCESS);
            // Cancelled on both logical sides, so neither side places a block or uses the clicked
            // block. On the server, this cancellation is the only effect of a wand click.
            event.setCanceled(true);
        });

        // --- Client Tick Handling ---
        NeoForge.EVENT_BUS.addListener((ClientTickEvent.Post event) -> {
            // Cache the client instance
            Minecraft client = Minecraft.getInstance();
            // With no player there is no client world to act on, so the whole tick is skipped.
            if (client.player == null) return;

            // Get the item held in the main hand
            ItemStack stack = client.player.getMainHandItem();

            boolean useDown = client.options != null && client.options.keyUse.isDown();
            if (useDown && !wasPlannerUseDown && isWand(stack)) {
                ClientLogic.tryBeginPlannerDrawFromLook();
            }
            wasPlannerUseDown = useDown;

            // Update the client-side drawing logic
            ClientLogic.tickNewDraw(client);

            // Ensure CMD data and durability are initialized client-side
            if (isWand(stack)) {
                // The held wand is checked every tick. Missing data, a variant that disagrees with
                // the item type, or a mode below 1 rewrites CustomModelData and keeps the current
                // mode when it is valid. For example, an Arcane wand holding floats [1, 3] is
                // rewritten to [2, 3].
                boolean hasData = stack.has(DataComponents.CUSTOM_MODEL_DATA);
                int expectedVariant = getVariant(stack);
                int currentVariant = hasData ? getStoredVariant(stack) : 0;
                int currentMode = hasData ? getMode(stack) : 0;
                if (!hasData || currentVariant != expectedVariant || currentMode < 1) {
                    setModelData(stack, expectedVariant, Math.max(1, currentMode));
                }
                // Arcane wands get a fixed maximum of 2000. Redstone wands get
                // REDSTONE_MAX_DURABILITY.
                int maxDamage = isArcaneWand(stack) ? 2000 : REDSTONE_MAX_DURABILITY;
                if (!stack.has(DataComponents.MAX_DAMAGE) ||
                    stack.get(DataComponents.MAX_DAMAGE) != maxDamage) {
                    stack.set(DataComponents.MAX_DAMAGE, maxDamage);
                    // Damage is only seeded when it is absent. An Arcane wand starts with damage
                    // equal to its maximum of 2000, and a Redstone wand starts at 0. Existing
                    // damage is kept even when the maximum is changed.
                    if (!stack.has(DataComponents.DAMAGE)) {
                        stack.set(DataComponents.DAMAGE, isArcaneWand(stack) ? 2000 : 0);
                    }
                }
            }
        });
    }

    /**
     * Each guard acts only on the client. Left clicks are also blocked on protected planner blocks
     * when planner mode is off.
     */
    private static void registerPlannerInteractionGuards() {
        NeoForge.EVENT_BUS.addListener((PlayerInteractEvent.LeftClickBlock event) -> {
            if (event.getLevel().isClientSide() && (PlannerManager.isPlannerMode() || PlannerManager.isProtectedPlannerBlock(event.getPos()))) {
                PlannerManager.warnPlannerInteractionBlocked();
                event.setCanceled(true);
            }
        });

        NeoForge.EVENT_BUS.addListener((AttackEntityEvent event) -> {
            if (event.getEntity().level().isClientSide() && PlannerManager.isPlannerMode()) {
                PlannerManager.warnPlannerInteractionBlocked();
                event.setCanceled(true);
            }
        });

        InteractionVersionCompat.registerPlannerEntityGuard();

        // Wands stay usable in the air during planner mode; any other item use fails and is
        // cancelled.
        NeoForge.EVENT_BUS.addListener((PlayerInteractEvent.RightClickItem event) -> {
            ItemStack stack = event.getItemStack();
            if (event.getLevel().isClientSide() && PlannerManager.isPlannerMode() && !isWand(stack)) {
                PlannerManager.warnPlannerInteractionBlocked();
                event.setCancellationResult(InteractionResult.FAIL);
                event.setCanceled(true);
            }
        });
    }

    // --- Helper Methods for Item Data (Accessible by other classes if needed) ---
    public static boolean isWand(ItemStack stack) {
        return ModItems.isWand(stack.getItem());
    }

    /**
     * Any item that is neither wand falls back to the Redstone variant, so callers always get 1 or
     * 2.
     */
    public static int getVariant(ItemStack stack) {
        if (stack.is(ModItems.ARCANE_BUILDING_WAND.get())) {
            return ARCANE_VARIANT;
        }
        if (stack.is(ModItems.REDSTONE_BUILDING_WAND.get())) {
            return REDSTONE_VARIANT;
        }
        return REDSTONE_VARIANT;
    }

    /**
     * Reads float index 0 and returns the Redstone variant when the component or that entry is
     * missing. Because a missing value reads the same as a stored 1, the tick listener checks for
     * the component first.
     */
    public static int getStoredVariant(ItemStack stack) {
        var data = stack.get(DataComponents.CUSTOM_MODEL_DATA);
        if (data != null) {
            var val = data.getFloat(0);
            if (val != null) {
                return val.intValue();
            }
        }
        return REDSTONE_VARIANT;
    }

    /**
     * Gets the operation mode from the item's CustomModelData.
     * Defaults to 1.
     */
    public static int getMode(ItemStack stack) {
        // Read Index 1 from ItemComponent
        var data = stack.get(DataComponents.CUSTOM_MODEL_DATA);
        if (data != null) {
            var val = data.getFloat(1); // Index 1 for Mode/Operation
            if (val != null) {
                return val.intValue();
            }
        }
        return 1; // Default to 1
    }

    /**
     * Sets the operation mode in the item's CustomModelData.
     */
    public static void setMode(ItemStack stack, int mode) {
        // Delegates to setModelData helper
        setModelData(stack, getVariant(stack), mode);
    }

    /**
     * The tier comes from the item type, not from the stored model data, so a stale stored variant
     * does not change the wand's behaviour.
     */
    public static WandTier getTier(ItemStack stack) {
        return WandTier.fromVariant(getVariant(stack));
    }

    public static boolean isArcaneWand(ItemStack stack) {
        return stack.is(ModItems.ARCANE_BUILDING_WAND.get());
    }

    // --- Helper Method for Setting Item Data ---

    /**
     * Helper method to set CustomModelData components for the wand.
     * @param stack The ItemStack to modify.
     * @param variant The variant index (1 or 2).
     * @param mode The operation mode index (at least 1).
     */
    public static void setModelData(ItemStack stack, int variant, int mode) {
        // Out-of-range variants become Redstone and modes below 1 become 1. For example, arguments
        // (5, 0) are stored as [1.0, 1.0].
        variant = clampVariant(variant);
        if (mode < 1) {
            mode = 1;
        }
        CustomModelData data = new CustomModelData(
                java.util.List.of((float) variant, (float) mode),      // floats
                java.util.List.of(),               // flags
                java.util.List.of(),               // strings
                java.util.List.of()                // colors
        );
        // Replaces the whole component, so any flags, strings or colours already on the stack are
        // dropped.
        stack.set(DataComponents.CUSTOM_MODEL_DATA, data);
    }

    /**
     * Constructor argument order: variant, label, durability cost, maximum blocks per operation,
     * build blocks per step and build tick interval, erase blocks per step and erase tick
     * interval, blocks per durability step.
     */
    public enum WandTier {
        /**
         * Redstone builds 1 block every 8 ticks, erases 1 every 10 and charges 3 durability per 8
         * blocks, with a 128-block limit. Arcane builds 8 blocks per tick, erases 6 per tick and
         * charges 2 per block, with a 512-block limit.
         */
        REDSTONE(REDSTONE_VARIANT, "Redstone", 3, 128, 1, 8, 1, 10, 8),
        ARCANE(ARCANE_VARIANT, "Arcane", 2, 512, 8, 1, 6, 1, 1);

        private final int variant;
        private final String label;
        private final int durabilityCost;
        private final int maxOperationBlocks;
        private final int buildBlocksPerStep;
        private final int buildTickInterval;
        private final int eraseBlocksPerStep;
        private final int eraseTickInterval;
        private final int blocksPerDurabilityStep;

        WandTier(int variant, String label, int durabilityCost, int maxOperationBlocks,
                 int buildBlocksPerStep, int buildTickInterval, int eraseBlocksPerStep,
                 int eraseTickInterval, int blocksPerDurabilityStep) {
            this.variant = variant;
            this.label = label;
            this.durabilityCost = durabilityCost;
            this.maxOperationBlocks = maxOperationBlocks;
            this.buildBlocksPerStep = buildBlocksPerStep;
            this.buildTickInterval = buildTickInterval;
            this.eraseBlocksPerStep = eraseBlocksPerStep;
            this.eraseTickInterval = eraseTickInterval;
            this.blocksPerDurabilityStep = blocksPerDurabilityStep;
        }

        public int variant() {
            return variant;
        }

        public String label() {
            return label;
        }

        public int maxOperationBlocks() {
            return maxOperationBlocks;
        }

        public int buildBlocksPerStep() {
            return buildBlocksPerStep;
        }

        public int buildTickInterval() {
            return buildTickInterval;
        }

        public int eraseBlocksPerStep() {
            return eraseBlocksPerStep;
        }

        public int eraseTickInterval() {
            return eraseTickInterval;
        }

        public int damageForBlocks(int affectedBlocks) {
            // Ceiling division with a floor of one step. A Redstone job of 20 blocks is (20+7)/8 =
            // 3 steps, or 9 damage. Zero or negative counts still cost 1 step, or 3 damage. An
            // Arcane job of 20 blocks costs 40.
            int steps = Math.max(1, (affectedBlocks + blocksPerDurabilityStep - 1) / blocksPerDurabilityStep);
            return steps * durabilityCost;
        }

        public int operationCostForBlocks(int affectedBlocks) {
            int blocks = Math.max(0, affectedBlocks);
            // Negative counts are treated as zero. Arcane adds a fixed 2 to the block count, so 10
            // blocks cost 10 for Redstone and 12 for Arcane.
            return switch (this) {
                case REDSTONE -> blocks;
                case ARCANE -> 2 + blocks;
            };
        }

        /**
         * Unknown variants fall back to REDSTONE, as clampVariant does.
         */
        private static WandTier fromVariant(int variant) {
            for (WandTier tier : values()) {
                if (tier.variant == variant) {
                    return tier;
                }
            }
            return REDSTONE;
        }
    }

    private static int clampVariant(int variant) {
        if (variant < REDSTONE_VARIANT || variant > ARCANE_VARIANT) {
            return REDSTONE_VARIANT;
        }
        return variant;
    }

    // --- Wand Damage Handling ---

    /**
     * Applies durability damage to a wand and breaks it if it reaches 0.
     * Must run on SERVER side.
     * @param stack The wand ItemStack.
     * @param world The world the player is in.
     * @param amount The amount of durability to consume.
     * @return true if the wand broke, false otherwise.
     */
    public static boolean damageWand(ItemStack stack, ServerLevel world, int amount) {
        if (!isWand(stack)) return false;

        if (isArcaneWand(stack)) {
            // Arcane wands spend energy instead of durability and skip enchantment processing.
            // They are reported as broken when useEnergy returns false, but the stack is not
            // removed here.
            return !ArcaneWandItem.useEnergy(stack, amount);
        }

        // Enchantments such as Unbreaking can reduce the amount, possibly to 0, in which case
        // nothing is consumed.
        amount = EnchantmentHelper.processDurabilityChange(world, stack, amount);
        if (amount <= 0) return false;

        // Fetch max damage safely
        int maxDmg = stack.has(DataComponents.MAX_DAMAGE)
                ? stack.get(DataComponents.MAX_DAMAGE)
                : REDSTONE_MAX_DURABILITY;

        // Fetch current damage safely
        int currentDmg = stack.has(DataComponents.DAMAGE)
                ? stack.get(DataComponents.DAMAGE)
                : 0;

        int newDmg = currentDmg + amount;

        // Reaching exactly the maximum breaks the wand. With a maximum of 256 and current damage
        // of 250, an amount of 6 empties the stack, while 5 stores 255.
        if (newDmg >= maxDmg) {
            stack.setCount(0); // break wand
            return true;
        } else {
            stack.set(DataComponents.DAMAGE, newDmg); // update durability
            return false;
        }
    }
}
