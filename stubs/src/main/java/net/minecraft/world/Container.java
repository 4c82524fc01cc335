// Stand-in for Minecraft's Container: a fixed-size list of item slots.
package net.minecraft.world;

import java.util.Iterator;
import java.util.NoSuchElementException;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.Vec3;

public interface Container extends Iterable<ItemStack> {
    int getContainerSize();

    boolean isEmpty();

    ItemStack getItem(int slot);

    ItemStack removeItem(int slot, int amount);

    ItemStack removeItemNoUpdate(int slot);

    void setItem(int slot, ItemStack stack);

    void setChanged();

    boolean stillValid(Player player);

    void clearContent();

    default int getMaxStackSize() {
        return 99;
    }

    default boolean canPlaceItem(int slot, ItemStack stack) {
        return true;
    }

    @Override
    default Iterator<ItemStack> iterator() {
        return new Iterator<>() {
            private int next;

            @Override
            public boolean hasNext() {
                return next < getContainerSize();
            }

            @Override
            public ItemStack next() {
                if (!hasNext()) {
                    throw new NoSuchElementException();
                }
                return getItem(next++);
            }
        };
    }

    static boolean stillValidBlockEntity(BlockEntity blockEntity, Player player) {
        Level level = blockEntity.getLevel();
        if (blockEntity.isRemoved() || level == null || level.getBlockEntity(blockEntity.getBlockPos()) != blockEntity) {
            return false;
        }
        // Checks a fixed radius of 8 blocks from the block's centre, where Minecraft instead
        // checks the player's block interaction range plus a small margin.
        return player.position().distanceToSqr(Vec3.atCenterOf(blockEntity.getBlockPos())) <= 64.0D;
    }
}
