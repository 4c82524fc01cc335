/*
 * A base menu that splits its slot list at the container's size: quickMoveStack counts indices
 * below that size as the block's and the rest as the player's, and stillValid asks the container.
 * Subclasses must therefore add every container slot before any player slot, or shift-click sends
 * stacks to the wrong part.
 */
package com.belmerix.architecturalbuildingwand.menu;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/**
 * The block's own slots come first, then the player's inventory and hotbar; shift-click moves a
 * stack from one part to the other.
 */
abstract class BlockContainerMenu extends AbstractContainerMenu {
    /**
     * Its size is the boundary index between block slots and player slots.
     */
    private final Container container;

    protected BlockContainerMenu(MenuType<?> type, int id, Container container) {
        super(type, id);
        this.container = container;
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = slots.get(index);
        if (!slot.hasItem()) {
            return ItemStack.EMPTY;
        }
        ItemStack stack = slot.getItem();
        ItemStack moved = stack.copy();
        // A stack from a block slot goes to the player's part, filled from the last slot
        // backwards; a player stack fills block slots from index 0, where each slot's mayPlace
        // still applies.
        int blockSlots = container.getContainerSize();
        boolean fits = index < blockSlots
                ? moveItemStackTo(stack, blockSlots, slots.size(), true)
                : moveItemStackTo(stack, 0, blockSlots, false);
        // When nothing could move, the empty result tells the caller to stop repeating the
        // shift-click.
        if (!fits) {
            return ItemStack.EMPTY;
        }
        // A fully moved stack leaves an empty slot to store; a partial move only marks the slot
        // changed.
        if (stack.isEmpty()) {
            slot.set(ItemStack.EMPTY);
        } else {
            slot.setChanged();
        }
        // The copy taken before moving is what the caller compares against, so it is returned
        // rather than the shrunken stack.
        return moved;
    }

    @Override
    public boolean stillValid(Player player) {
        return container.stillValid(player);
    }
}
