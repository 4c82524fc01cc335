package com.belmerix.architecturalbuildingwand.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.InsideBlockEffectApplier;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/**
 * The crystal PlannerTotemBlockEntity.tick keeps above a totem. Every use is passed down to the
 * totem one block below.
 */
public final class PlannerTotemInteractionBlock extends Block {

        public PlannerTotemInteractionBlock(BlockBehaviour.Properties properties) {
                super(properties);
        }

        @Override
        protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
                        BlockHitResult hitResult) {
                PlannerTotemBlock.openMenu(level, pos.below(), player);
                return InteractionResult.SUCCESS;
        }

        @Override
        protected InteractionResult useItemOn(
                        ItemStack stack,
                        BlockState state,
                        Level level,
                        BlockPos pos,
                        Player player,
                        InteractionHand hand,
                        BlockHitResult hitResult) {
                if (!stack.is(Items.DIAMOND)) {
                        PlannerTotemBlock.openMenu(level, pos.below(), player);
                } else if (!level.isClientSide()) {
                        // Fed on the server only, so the stack shrinks and the message shows once.
                        // A refused stack still swings the hand and opens nothing.
                        PlannerTotemBlock.feedDiamond(level, pos.below(), stack, player);
                }
                return InteractionResult.SUCCESS;
        }

        @Override
        protected void entityInside(BlockState state, Level level, BlockPos pos, Entity entity,
                        InsideBlockEffectApplier effectApplier, boolean intersects) {
                // The thrower pays and gets the messages; an item without one is fed anonymously.
                if (!level.isClientSide() && entity instanceof ItemEntity item) {
                        PlannerTotemBlock.feedDroppedDiamond(level, pos.below(), item.getItem(),
                                        item.getOwner() instanceof Player thrower ? thrower : null);
                }
        }
}
