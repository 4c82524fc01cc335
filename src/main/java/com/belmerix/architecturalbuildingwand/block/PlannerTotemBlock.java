/*
 * Defines the planner totem block: a LEVEL property (0 to 8) on the block state, a tall custom
 * hitbox, client-side ambient particles, and the diamond costs that raise the level.
 * Right-clicking opens PlannerTotemMenu on the server, bound to the PlannerTotemBlockEntity, which
 * is created if it is missing. That entity's ticker drains its diamond slot and calls back into
 * diamondsForNextLevel, playDepositEffects and playLevelUpEffects. feedDiamond is a second upgrade
 * path that spends a whole level's cost from one stack. When a player breaks the totem, the
 * interaction block the entity keeps above it is removed here.
 */
package com.belmerix.architecturalbuildingwand.block;

import com.belmerix.architecturalbuildingwand.menu.PlannerTotemMenu;
import com.belmerix.architecturalbuildingwand.network.NetworkHandler;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustColorTransitionOptions;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class PlannerTotemBlock extends Block implements EntityBlock {

        /**
         * Because the level lives in the block state, each change goes through setBlockAndUpdate
         * and reaches clients like any state change; 8 is the top, where diamondsForNextLevel
         * returns 0.
         */
        public static final IntegerProperty LEVEL = IntegerProperty.create("level", 0, 8);

        /**
         * Transition dust fades from the first colour to the second; the float is the particle
         * scale.
         */
        private static final DustColorTransitionOptions RUBY_ORBIT = new DustColorTransitionOptions(
                        0xFF790416, 0xFFFF5268, 0.62F);
        private static final DustParticleOptions BASE_GOLD = new DustParticleOptions(0xFFFFC34D, 0.56F);
        private static final DustColorTransitionOptions DEPOSIT_DUST = new DustColorTransitionOptions(
                        0xFF35DDF4, 0xFFFFFFFF, 0.72F);
        private static final DustColorTransitionOptions LEVEL_UP_DUST = new DustColorTransitionOptions(
                        0xFFFFC247, 0xFFFF3557, 0.95F);
        /**
         * Union of five boxes in pixel units (16 per block): base, collar, thin shaft, mid-height
         * ring, and a cap reaching 20.2. The outline therefore extends about a quarter block above
         * the block space.
         */
        private static final VoxelShape SHAPE = Shapes.or(
                        Block.box(5, 0, 5, 11, 2.3, 11),
                        Block.box(6.1, 2.1, 6.1, 9.9, 4.7, 9.9),
                        Block.box(7, 4.7, 7, 9, 16.7, 9),
                        Block.box(6.35, 10, 6.35, 9.65, 11.25, 9.65),
                        Block.box(5.7, 16.7, 5.7, 10.3, 20.2, 10.3));

        public PlannerTotemBlock(BlockBehaviour.Properties properties) {
                super(properties);
                registerDefaultState(defaultBlockState().setValue(LEVEL, 0));
        }

        @Override
        protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
                builder.add(LEVEL);
        }

        @Override
        protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
                return SHAPE;
        }

        @Override
        public void animateTick(BlockState state, Level level, BlockPos pos, RandomSource random) {
                // Phase advances 0.11 radians per game tick. The low six bits of the packed
                // position add a fixed offset of up to 63 × 0.19 ≈ 12 radians, so neighbouring
                // totems do not orbit in lockstep.
                long tick = level.getGameTime();
                double phase = tick * 0.11D + (pos.asLong() & 63L) * 0.19D;
                double centerX = pos.getX() + 0.5D;
                // The orbit centre sits 1.48 blocks up, near the cap of the shape rather than the
                // middle of the block.
                double centerY = pos.getY() + 1.48D;
                double centerZ = pos.getZ() + 0.5D;

                // Two ruby particles half a turn apart (angle + i·π) circle at radius 0.53. Their
                // velocity (−sin, 0, cos) × 0.006 is tangent to the circle, so each drifts along
                // the orbit.
                for (int i = 0; i < 2; i++) {
                        double angle = phase + i * Math.PI;
                        double radius = 0.53D;
                        level.addParticle(RUBY_ORBIT,
                                        centerX + Math.cos(angle) * radius,
                                        centerY,
                                        centerZ + Math.sin(angle) * radius,
                                        -Math.sin(angle) * 0.006D,
                                        0.0D,
                                        Math.cos(angle) * 0.006D);
                }

                // Gold dust appears on roughly one animation tick in three. It orbits the base at
                // radius 0.29, at 0.55 times the ruby speed, and rises slowly.
                if (random.nextInt(3) == 0) {
                        double baseAngle = phase * 0.55D;
                        level.addParticle(BASE_GOLD,
                                        centerX + Math.cos(baseAngle) * 0.29D,
                                        pos.getY() + 0.13D,
                                        centerZ + Math.sin(baseAngle) * 0.29D,
                                        0.0D, 0.006D, 0.0D);
                }

                if (random.nextInt(16) == 0) {
                        level.addParticle(ParticleTypes.END_ROD,
                                        centerX, centerY - 0.13D, centerZ,
                                        0.0D, 0.012D, 0.0D);
                }

                // The rare chime (about 1 in 220) plays only locally. Its pitch rises 0.025 per
                // level, from 1.35 at level 0 to 1.55 at level 8.
                if (random.nextInt(220) == 0) {
                        level.playLocalSound(pos, SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.BLOCKS, 0.14F,
                                        1.35F + state.getValue(LEVEL) * 0.025F, false);
                }
        }

        /**
         * Cost of the next step, indexed by current level: 0→1 costs 8 and 7→8 costs 128, so a
         * full climb from 0 to 8 costs 416 diamonds.
         */
        private static final int[] DIAMONDS_PER_LEVEL = { 8, 16, 24, 32, 48, 64, 96, 128 };

        public static int diamondsForNextLevel(int currentLevel) {
                // Level 8 or above returns 0, which callers read as maximum reached. Levels 0 to 7
                // index the table.
                return currentLevel >= 8 ? 0 : DIAMONDS_PER_LEVEL[currentLevel];
        }

        @Override
        protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
                        BlockHitResult hitResult) {
                openMenu(level, pos, player);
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
                // Behaves like the empty-hand case, so right-clicking with any item, diamonds
                // included, opens the menu and consumes nothing.
                openMenu(level, pos, player);
                return InteractionResult.SUCCESS;
        }

        public static void openMenu(Level level, BlockPos pos, Player player) {
                // Returns early unless a totem is at pos; openMenu is public and can be called
                // with any position.
                if (!level.getBlockState(pos).is(ModBlocks.PLANNER_TOTEM.get()))
                        return;
                // The menu is opened only on the server; on the client this call does nothing.
                if (!level.isClientSide()) {
                        // Registers with NetworkHandler on every open, in addition to the block
                        // entity's first-tick registration.
                        NetworkHandler.registerExistingTotem((ServerLevel) level, pos);
                        level.playSound(null, pos, SoundEvents.AMETHYST_BLOCK_CHIME,
                                        SoundSource.BLOCKS, 0.38F, 1.45F);
                        PlannerTotemBlockEntity totem;
                        // Reuses the existing entity so the menu works on the real diamond slot
                        // and paid count. If none exists, one is created and attached before the
                        // menu captures it.
                        if (level.getBlockEntity(pos) instanceof PlannerTotemBlockEntity existing) {
                                totem = existing;
                        } else {
                                totem = new PlannerTotemBlockEntity(pos, level.getBlockState(pos));
                                level.setBlockEntity(totem);
                        }
                        player.openMenu(new SimpleMenuProvider(
                                        (id, inventory, menuPlayer) -> new PlannerTotemMenu(id, inventory, totem),
                                        Component.literal("Planner Totem")));
                }
        }

        @Override
        public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
                return new PlannerTotemBlockEntity(pos, state);
        }

        @Override
        public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state,
                        BlockEntityType<T> type) {
                // The same ticker is returned for every type and on both sides. It filters by
                // instanceof and leaves the client/server split to PlannerTotemBlockEntity.tick.
                return (tickerLevel, tickerPos, tickerState, entity) -> {
                        if (entity instanceof PlannerTotemBlockEntity totem) {
                                PlannerTotemBlockEntity.tick(tickerLevel, tickerPos, tickerState, totem);
                        }
                };
        }

        @Override
        public BlockState playerWillDestroy(Level level, BlockPos pos, BlockState state, Player player) {
                // On the server, the interaction block above is removed before the totem goes.
                // Whatever else occupies that spot is left alone.
                if (!level.isClientSide()
                                && level.getBlockState(pos.above())
                                                .is(ModBlocks.PLANNER_TOTEM_INTERACTION.get())) {
                        level.removeBlock(pos.above(), false);
                }
                return super.playerWillDestroy(level, pos, state, player);
        }

        public static void playDepositEffects(ServerLevel level, BlockPos pos, int accepted,
                        int paid, int required) {
                double x = pos.getX() + 0.5D;
                double y = pos.getY() + 1.48D;
                double z = pos.getZ() + 0.5D;
                // Progress is the paid fraction of the cost, capped at 1; a cost of 0 or less
                // counts as complete. It sets the pickup pitch between 0.88 and 1.36; for example,
                // paid 12 of 24 gives 0.5 and a pitch of 1.12.
                float progress = required <= 0 ? 1.0F : Math.min(1.0F, paid / (float) required);
                // Bigger deposits give more dust: 1 diamond gives 7 particles, 3 give 11, and 8 or
                // more hit the cap of 20.
                int count = Math.min(20, 5 + accepted * 2);

                level.sendParticles(DEPOSIT_DUST, x, y, z, count,
                                0.34D, 0.24D, 0.34D, 0.018D);
                level.sendParticles(ParticleTypes.ELECTRIC_SPARK, x, y, z, 4,
                                0.22D, 0.16D, 0.22D, 0.025D);
                level.playSound(null, pos, SoundEvents.EXPERIENCE_ORB_PICKUP,
                                SoundSource.BLOCKS, 0.48F, 0.88F + progress * 0.48F);
        }

        public static void playLevelUpEffects(ServerLevel level, BlockPos pos, int newLevel) {
                double x = pos.getX() + 0.5D;
                double y = pos.getY() + 1.48D;
                double z = pos.getZ() + 0.5D;

                level.sendParticles(LEVEL_UP_DUST, x, y, z, 48,
                                0.68D, 0.72D, 0.68D, 0.045D);
                level.sendParticles(ParticleTypes.TOTEM_OF_UNDYING, x, y, z, 28,
                                0.52D, 0.58D, 0.52D, 0.09D);
                level.sendParticles(ParticleTypes.END_ROD, x, y, z, 14,
                                0.42D, 0.48D, 0.42D, 0.035D);
                // Pitch climbs 0.025 per level, e.g. 0.945 on reaching level 1 and 1.12 on
                // reaching level 8.
                level.playSound(null, pos, SoundEvents.PLAYER_LEVELUP,
                                SoundSource.BLOCKS, 0.9F, 0.92F + newLevel * 0.025F);
                level.playSound(null, pos, SoundEvents.BEACON_ACTIVATE,
                                SoundSource.BLOCKS, 0.42F, 1.28F);
                level.playSound(null, pos, SoundEvents.AMETHYST_BLOCK_CHIME,
                                SoundSource.BLOCKS, 0.52F, 1.72F);
        }

        public static boolean feedDiamond(Level level, BlockPos pos, ItemStack stack, Player player) {
                // Creative players upgrade for free; a null player pays.
                return feedDiamond(level, pos, stack, player,
                                player != null && player.isCreative());
        }

        public static boolean feedDroppedDiamond(Level level, BlockPos pos, ItemStack stack, Player player) {
                // Dropped stacks always pay, even when a creative player threw them.
                return feedDiamond(level, pos, stack, player, false);
        }

        private static boolean feedDiamond(Level level, BlockPos pos, ItemStack stack, Player player,
                        boolean free) {
                BlockState state = level.getBlockState(pos);
                // False means not handled: the block is not a totem or the stack is not diamonds.
                if (!state.is(ModBlocks.PLANNER_TOTEM.get()) || !stack.is(Items.DIAMOND))
                        return false;
                int levelValue = state.getValue(LEVEL);
                // At level 8 nothing is spent, but true is returned so the attempt counts as
                // handled.
                if (levelValue >= 8) {
                        if (player != null) {
                                player.sendOverlayMessage(
                                                Component.literal("Totem Level 8 / 8 — maximum level.")
                                                                .withStyle(ChatFormatting.YELLOW));
                        }
                        return true;
                }
                int required = diamondsForNextLevel(levelValue);
                // The whole step must come from this one stack; the entity's paid count is neither
                // read nor reset here. Example: at level 2 the cost is 24, so a stack of 20 gets
                // false and a stack of 30 drops to 6.
                if (!free && stack.getCount() < required) {
                        if (player != null) {
                                player.sendOverlayMessage(
                                                Component.literal("Totem Level " + levelValue + " / 8 — needs "
                                                                + required + " Diamonds for the next level.")
                                                                .withStyle(ChatFormatting.RED));
                        }
                        return false;
                }
                if (!free) {
                        stack.shrink(required);
                }
                if (level instanceof ServerLevel serverLevel) {
                        // The full cost is passed as accepted, paid and required, so progress is 1
                        // and the pickup pitch is at its highest.
                        playDepositEffects(serverLevel, pos, required, required, required);
                }
                // Raising the level through the block state is what the entity's ticker and
                // ContainerData read back.
                level.setBlockAndUpdate(pos, state.setValue(LEVEL, levelValue + 1));
                if (level instanceof ServerLevel serverLevel) {
                        playLevelUpEffects(serverLevel, pos, levelValue + 1);
                }
                if (player != null) {
                        // next is 0 only when the new level is 8, which selects the maximum-level
                        // text.
                        int next = diamondsForNextLevel(levelValue + 1);
                        player.sendOverlayMessage(
                                        Component.literal("Totem Level " + (levelValue + 1) + " / 8"
                                                        + (next == 0 ? " — maximum level."
                                                                        : " — next level costs " + next + " Diamonds."))
                                                        .withStyle(ChatFormatting.AQUA));
                }
                return true;
        }
}
