/*
 * Backs the planner totem with a one-slot diamond container, a count of diamonds paid toward the
 * next level, and three ContainerData values read by the menu. Its tick runs on both sides through
 * the block's ticker. It first registers the totem once per loaded instance. Then, on the server,
 * it keeps an interaction block above the totem and moves diamonds from the slot into the paid
 * count, raising the block's LEVEL when the count reaches the cost from PlannerTotemBlock. The
 * slot and paid count are saved; the registration flag is not.
 */
package com.belmerix.architecturalbuildingwand.block;

import com.belmerix.architecturalbuildingwand.client.PlannerManager;
import com.belmerix.architecturalbuildingwand.network.NetworkHandler;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Container;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public final class PlannerTotemBlockEntity extends BlockEntity implements Container, ContainerData {

        public static final int DIAMOND_SLOT = 0;
        /**
         * Holds the single diamond slot; the Container methods delegate to it, so DIAMOND_SLOT (0)
         * is the only valid index.
         */
        private final SimpleContainer items = new SimpleContainer(1);
        /**
         * Diamonds counted toward the current level's cost. tick resets it to 0 on each level-up,
         * and it is saved as PaidDiamonds.
         */
        private int paidDiamonds;

        public PlannerTotemBlockEntity(BlockPos pos, BlockState state) {
                super(ModBlocks.PLANNER_TOTEM_ENTITY.get(), pos, state);
        }

        public int getPaidDiamonds() {
                return paidDiamonds;
        }

        public void setPaidDiamonds(int paidDiamonds) {
                this.paidDiamonds = paidDiamonds;
                setChanged();
        }

        @Override
        protected void loadAdditional(ValueInput input) {
                super.loadAdditional(input);
                ContainerHelper.loadAllItems(input, items.getItems());
                // A missing key loads as 0.
                paidDiamonds = input.getIntOr("PaidDiamonds", 0);
        }

        @Override
        protected void saveAdditional(ValueOutput output) {
                super.saveAdditional(output);
                ContainerHelper.saveAllItems(output, items.getItems());
                output.putInt("PaidDiamonds", paidDiamonds);
        }

        /**
         * Not saved, so each newly created or reloaded entity registers again on its first tick.
         */
        private boolean isRegistered = false;

        @Override
        public void setRemoved() {
                super.setRemoved();
                // When the entity is removed on the client, all planner state and the bound totem
                // are cleared.
                if (level != null && level.isClientSide()) {
                        PlannerManager.clearAll();
                        PlannerManager.clearPlannerTotem();
                }
        }

        public static void tick(Level level, BlockPos pos, BlockState state, PlannerTotemBlockEntity totem) {
                if (!totem.isRegistered) {
                        totem.isRegistered = true;
                        if (level.isClientSide()) {
                                PlannerManager.bindPlannerTotem(pos);
                        } else {
                                NetworkHandler.registerExistingTotem((ServerLevel) level, pos);
                        }
                }
                // Everything below changes the world and runs only on the server.
                if (level.isClientSide()) {
                        return;
                }

                BlockPos interactionPos = pos.above();
                BlockState interactionState = level.getBlockState(interactionPos);
                // The interaction block is placed only into a replaceable space, so an existing
                // solid block is never overwritten. The check repeats every tick.
                if (!interactionState.is(ModBlocks.PLANNER_TOTEM_INTERACTION.get())
                                && interactionState.canBeReplaced()) {
                        level.setBlockAndUpdate(
                                        interactionPos,
                                        ModBlocks.PLANNER_TOTEM_INTERACTION.get().defaultBlockState());
                }

                int currentLevel = state.getValue(PlannerTotemBlock.LEVEL);
                int required = PlannerTotemBlock.diamondsForNextLevel(currentLevel);
                // At level 8 the cost is 0, so the slot is left untouched.
                if (required == 0)
                        return;
                ItemStack diamonds = totem.getItem(DIAMOND_SLOT);
                if (!diamonds.is(Items.DIAMOND) || diamonds.isEmpty())
                        return;
                // Takes only what the step still needs. Example: cost 16, paid 10, slot holds 20 →
                // needed 6, take 6, slot keeps 14, paid reaches 16 and the level rises. The 14
                // left pay toward the next step on later ticks.
                int needed = Math.max(0, required - totem.paidDiamonds);
                int take = Math.min(needed, diamonds.getCount());
                diamonds.shrink(take);
                totem.paidDiamonds += take;
                if (take > 0 && level instanceof ServerLevel serverLevel) {
                        PlannerTotemBlock.playDepositEffects(serverLevel, pos, take, totem.paidDiamonds, required);
                }
                if (totem.paidDiamonds >= required) {
                        // state is the pre-upgrade state passed in; the paid count returns to 0
                        // for the new level.
                        level.setBlockAndUpdate(pos, state.setValue(PlannerTotemBlock.LEVEL, currentLevel + 1));
                        totem.paidDiamonds = 0;
                        if (level instanceof ServerLevel serverLevel) {
                                PlannerTotemBlock.playLevelUpEffects(serverLevel, pos, currentLevel + 1);
                        }
                }
                totem.setChanged();
                // Runs whenever the slot held diamonds below the top level. It marks the entity
                // for saving and resends the block to clients.
                level.sendBlockUpdated(pos, state, level.getBlockState(pos), Block.UPDATE_ALL);
        }

        @Override
        public int getContainerSize() {
                return 1;
        }

        @Override
        public boolean isEmpty() {
                return items.isEmpty();
        }

        @Override
        public ItemStack getItem(int slot) {
                return items.getItem(slot);
        }

        @Override
        public ItemStack removeItem(int slot, int amount) {
                return items.removeItem(slot, amount);
        }

        @Override
        public ItemStack removeItemNoUpdate(int slot) {
                return items.removeItemNoUpdate(slot);
        }

        @Override
        public void setItem(int slot, ItemStack stack) {
                items.setItem(slot, stack);
                setChanged();
        }

        @Override
        public boolean stillValid(Player player) {
                // Uses the standard check that this entity is still in place and the player is
                // within reach.
                return Container.stillValidBlockEntity(this, player);
        }

        @Override
        public void clearContent() {
                items.clearContent();
        }

        // 0: totem level, 1: diamonds needed for the next level, 2: diamonds paid so far
        @Override
        public int get(int index) {
                // The level is read from the block state and falls back to 0 when the state is not
                // a totem; index 1 then reports the level-0 cost of 8.
                BlockState state = getBlockState();
                int level = state != null && state.is(ModBlocks.PLANNER_TOTEM.get())
                                ? state.getValue(PlannerTotemBlock.LEVEL)
                                : 0;
                return switch (index) {
                        case 0 -> level;
                        case 1 -> PlannerTotemBlock.diamondsForNextLevel(level);
                        case 2 -> paidDiamonds;
                        default -> 0;
                };
        }

        @Override
        public void set(int index, int value) {
                // Only the paid count is writable; level and cost come from the block state, so
                // writes to them are ignored.
                if (index == 2) {
                        paidDiamonds = value;
                }
        }

        @Override
        public int getCount() {
                // Three data slots, matching the indices handled by get.
                return 3;
        }
}
