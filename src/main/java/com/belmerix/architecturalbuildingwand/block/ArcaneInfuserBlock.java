/*
 * Defines a block whose two state properties, active and animation frame, are meant for its block
 * entity to drive. Using the block, empty-handed or holding an item, opens the
 * ArcaneInfuserBlockEntity's menu on the server. The block entity's tick runs only on the server,
 * through the ticker handed out here.
 */
package com.belmerix.architecturalbuildingwand.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.BlockHitResult;

public final class ArcaneInfuserBlock extends Block implements EntityBlock {

        /**
         * Both are written by ArcaneInfuserBlockEntity.tick: frames cycle 0..3 while infusing and
         * rest at 0 when idle.
         */
        public static final BooleanProperty ACTIVE = BooleanProperty.create("active");
        public static final IntegerProperty ANIMATION_FRAME = IntegerProperty.create("animation_frame", 0, 3);

        public ArcaneInfuserBlock(BlockBehaviour.Properties properties) {
                super(properties);
                // New blocks start idle on frame 0. This setValue call only works because
                // createBlockStateDefinition has already registered both properties; setting an
                // unregistered property throws.
                registerDefaultState(defaultBlockState().setValue(ACTIVE, false).setValue(ANIMATION_FRAME, 0));
        }

        @Override
        protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
                // Every property used with setValue must be listed here, or the states that carry
                // it never exist.
                builder.add(ACTIVE, ANIMATION_FRAME);
        }

        @Override
        protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
                        BlockHitResult hitResult) {
                // The empty hand and the item use share one path, so the result is the same either
                // way.
                return openMenu(level, pos, player);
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
                // Returning SUCCESS here consumes the click, so a held item's own use on this
                // block does not run.
                return openMenu(level, pos, player);
        }

        private static InteractionResult openMenu(Level level, BlockPos pos, Player player) {
                // The block entity is its own MenuProvider. The client still reports SUCCESS so the
                // hand swings.
                if (!level.isClientSide() && level.getBlockEntity(pos) instanceof ArcaneInfuserBlockEntity infuser) {
                        player.openMenu(infuser);
                }
                return InteractionResult.SUCCESS;
        }

        @Override
        public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
                // Each placed infuser gets its own block entity, which holds the menu and the tick
                // state.
                return new ArcaneInfuserBlockEntity(pos, state);
        }

        @Override
        public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state,
                        BlockEntityType<T> type) {
                // The infusion is server logic; the client's copy holds no items and would reset the
                // animation the server syncs.
                return level.isClientSide() ? null : (tickerLevel, tickerPos, tickerState, entity) -> {
                        // The lambda is typed for any block entity type, so this check skips
                        // entities that are not infusers and casts the ones that are.
                        if (entity instanceof ArcaneInfuserBlockEntity infuser) {
                                ArcaneInfuserBlockEntity.tick(tickerLevel, tickerPos, tickerState, infuser);
                        }
                };
        }
}
