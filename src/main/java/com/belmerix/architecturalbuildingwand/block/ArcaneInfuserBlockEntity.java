/*
 * Runs the arcane infuser, a four-slot inventory of redstone, glowstone, emerald and the arcane
 * building wand. While all inputs are present and the wand holds under 2000 energy, it counts one
 * brew step per tick. The static tick mirrors that state into the block's ACTIVE and
 * ANIMATION_FRAME properties and emits sound and particles on the server. After 200 steps it
 * consumes 4 redstone, 2 glowstone and 1 emerald to add 250 energy to the wand. The same object
 * serves as container, menu provider and ContainerData, handing itself to the menu it creates, and
 * progress persists under its own save key.
 */
package com.belmerix.architecturalbuildingwand.block;

import com.belmerix.architecturalbuildingwand.item.ArcaneWandItem;
import com.belmerix.architecturalbuildingwand.item.ModItems;
import com.belmerix.architecturalbuildingwand.menu.ArcaneInfuserMenu;

import java.util.Iterator;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Container;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public final class ArcaneInfuserBlockEntity extends BlockEntity implements Container, ContainerData, MenuProvider {
    public static final int REDSTONE_SLOT = 0;
    public static final int GLOWSTONE_SLOT = 1;
    public static final int EMERALD_SLOT = 2;
    public static final int WAND_SLOT = 3;

    /**
     * A batch takes 200 consecutive qualifying ticks, which is 10 seconds at 20 ticks per second,
     * and yields 250 energy. The crackle sound repeats every 30 ticks.
     */
    private static final int BREW_TICKS = 200;
    private static final int ENERGY_PER_BATCH = 250;
    private static final int CHARGE_SOUND_INTERVAL_TICKS = 30;

    private final SimpleContainer items = new SimpleContainer(4);
    /**
     * Counts the ticks of the current batch. It resets to 0 whenever the inputs stop qualifying,
     * so partial progress is lost.
     */
    private int progress;

    public ArcaneInfuserBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlocks.ARCANE_INFUSER_ENTITY.get(), pos, state);
    }

    @Override
    public AbstractContainerMenu createMenu(int id, Inventory inventory, Player player) {
        return new ArcaneInfuserMenu(id, inventory, this);
    }

    @Override
    public Component getDisplayName() {
        return Component.translatable("block.architectural_building_wand.arcane_infuser");
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        ContainerHelper.loadAllItems(input, items.getItems());
        // A save without the progress key loads as 0.
        progress = input.getIntOr("InfusionProgress", 0);
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        ContainerHelper.saveAllItems(output, items.getItems());
        output.putInt("InfusionProgress", progress);
    }

    public static void tick(Level level, BlockPos pos, BlockState state, ArcaneInfuserBlockEntity infuser) {
        ItemStack redstone = infuser.getItem(REDSTONE_SLOT);
        ItemStack glowstone = infuser.getItem(GLOWSTONE_SLOT);
        ItemStack emerald = infuser.getItem(EMERALD_SLOT);
        ItemStack wand = infuser.getItem(WAND_SLOT);
        // The minimum counts equal what a finished batch removes, so a completed batch can always
        // take its full cost.
        boolean canInfuse = redstone.is(Items.REDSTONE)
                && redstone.getCount() >= 4
                && glowstone.is(Items.GLOWSTONE_DUST)
                && glowstone.getCount() >= 2
                && emerald.is(Items.EMERALD)
                && wand.is(ModItems.ARCANE_BUILDING_WAND.get())
                && ArcaneWandItem.getEnergy(wand) < 2000;
        // The frame cycles 0 to 3 and changes every 5 game ticks. For example, game time 27 gives
        // 27 / 5 = 5 and 5 % 4 = 1. Idle infusers rest on frame 0.
        int targetFrame = canInfuse ? (int) ((level.getGameTime() / 5L) % 4L) : 0;
        // The block state is rewritten only when ACTIVE or the frame differs, so most ticks cause
        // no block update.
        if (state.getValue(ArcaneInfuserBlock.ACTIVE) != canInfuse
                || state.getValue(ArcaneInfuserBlock.ANIMATION_FRAME) != targetFrame) {
            state = state.setValue(ArcaneInfuserBlock.ACTIVE, canInfuse).setValue(ArcaneInfuserBlock.ANIMATION_FRAME, targetFrame);
            level.setBlock(pos, state, Block.UPDATE_ALL);
        }

        if (!canInfuse) {
            infuser.progress = 0;
            return;
        }

        // Progress is incremented before the check, so the batch finishes on the 200th qualifying
        // tick, when progress goes from 199 to 200.
        infuser.progress++;
        if (infuser.progress < BREW_TICKS) {
            if (level instanceof ServerLevel serverLevel) {
                // The crackle plays on the first tick and at 30, 60 and so on up to 180, which is
                // seven times per batch.
                if (infuser.progress == 1 || infuser.progress % CHARGE_SOUND_INTERVAL_TICKS == 0) {
                    serverLevel.playSound(null, pos, SoundEvents.CAMPFIRE_CRACKLE, SoundSource.BLOCKS, 0.5F, 1.0F);
                }
                if (infuser.progress % 4 == 0) {
                    // Every 4th tick, a witch particle is placed on a circle of radius 0.28 around
                    // the block centre. The angle advances 1.28 radians per burst (progress 8
                    // gives 2.56 rad), and the height bobs at half that rate. A small flame
                    // appears lower down, at the centre.
                    double angle = infuser.progress * 0.32D;
                    serverLevel.sendParticles(ParticleTypes.WITCH,
                            pos.getX() + 0.5D + Math.cos(angle) * 0.28D,
                            pos.getY() + 0.62D + Math.sin(angle * 0.5D) * 0.12D,
                            pos.getZ() + 0.5D + Math.sin(angle) * 0.28D,
                            1, 0.015D, 0.025D, 0.015D, 0.0D);
                    serverLevel.sendParticles(ParticleTypes.SMALL_FLAME,
                            pos.getX() + 0.5D, pos.getY() + 0.34D, pos.getZ() + 0.5D,
                            1, 0.06D, 0.02D, 0.06D, 0.0D);
                }
            }
            return;
        }

        // The stacks read at the top of the tick are shrunk directly. setChanged marks the entity
        // for saving, and sendBlockUpdated notifies the level of the new state.
        infuser.progress = 0;
        redstone.shrink(4);
        glowstone.shrink(2);
        emerald.shrink(1);
        ArcaneWandItem.charge(wand, ENERGY_PER_BATCH);
        level.playSound(null, pos, SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.BLOCKS, 0.8F, 1.65F);
        infuser.setChanged();
        level.sendBlockUpdated(pos, state, state, Block.UPDATE_ALL);
    }

    @Override
    public int getContainerSize() {
        return items.getContainerSize();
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
    public void setChanged() {
        super.setChanged();
    }

    @Override
    public boolean stillValid(Player player) {
        return Container.stillValidBlockEntity(this, player);
    }

    /**
     * Each slot accepts only its own item, and any other index refuses everything.
     */
    @Override
    public boolean canPlaceItem(int slot, ItemStack stack) {
        return switch (slot) {
            case REDSTONE_SLOT -> stack.is(Items.REDSTONE);
            case GLOWSTONE_SLOT -> stack.is(Items.GLOWSTONE_DUST);
            case EMERALD_SLOT -> stack.is(Items.EMERALD);
            case WAND_SLOT -> stack.is(ModItems.ARCANE_BUILDING_WAND.get());
            default -> false;
        };
    }

    @Override
    public void clearContent() {
        items.clearContent();
    }

    @Override
    public Iterator<ItemStack> iterator() {
        return items.iterator();
    }

    /**
     * Exposes four values as ContainerData: index 0 is progress, 1 is the 200-tick total, 2 is the
     * wand's energy (0 when the slot holds no wand), and 3 is the 2000 cap that tick compares
     * against.
     */
    @Override
    public int get(int index) {
        return switch (index) {
            case 0 -> progress;
            case 1 -> BREW_TICKS;
            case 2 -> getItem(WAND_SLOT).is(ModItems.ARCANE_BUILDING_WAND.get()) ? ArcaneWandItem.getEnergy(getItem(WAND_SLOT)) : 0;
            case 3 -> 2000;
            default -> 0;
        };
    }

    @Override
    public void set(int index, int value) {
        if (index == 0) {
            progress = value;
        }
    }

    @Override
    public int getCount() {
        return 4;
    }
}
