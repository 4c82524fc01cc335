// Stand-in for Minecraft's Inventory: 36 main slots, 4 armour slots and the off hand (slot 40).
package net.minecraft.world.entity.player;

import java.util.List;
import net.minecraft.network.chat.Component;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;

public class Inventory extends SimpleContainer {
    public static final int SLOT_OFFHAND = 40;
    private final List<ItemStack> items = getItems();
    private int selected;
    public Player player;

    public Inventory() {
        super(41);
    }

    public int getSelectedSlot() {
        return selected;
    }

    public void setSelectedSlot(int slot) {
        selected = slot;
    }

    public ItemStack getSelectedItem() {
        return items.get(selected);
    }

    public boolean add(ItemStack stack) {
        if (stack.isEmpty()) {
            return false;
        }
        merge(selected, stack);
        merge(SLOT_OFFHAND, stack);
        for (int i = 0; i < 36 && !stack.isEmpty(); i++) {
            merge(i, stack);
        }
        for (int i = 0; i < 36 && !stack.isEmpty(); i++) {
            if (items.get(i).isEmpty()) {
                items.set(i, stack.split(Math.min(stack.getCount(), Math.min(getMaxStackSize(), stack.getMaxStackSize()))));
            }
        }
        // Reports true only when the whole stack fit, where Minecraft's add reports true when any
        // of it went in and clears the stack for players with infinite materials.
        return stack.isEmpty();
    }

    /** What finds no room is dropped at the player's feet. */
    public void placeItemBackInInventory(ItemStack stack) {
        if (!add(stack)) {
            player.level().addFreshEntity(new ItemEntity(player.level(), player.getX(), player.getY(), player.getZ(), stack));
        }
    }

    private void merge(int slot, ItemStack stack) {
        ItemStack existing = items.get(slot);
        if (!stack.isEmpty() && !existing.isEmpty() && ItemStack.isSameItemSameComponents(existing, stack)) {
            int n = Math.min(stack.getCount(), Math.min(getMaxStackSize(), existing.getMaxStackSize()) - existing.getCount());
            if (n > 0) {
                existing.grow(n);
                stack.shrink(n);
            }
        }
    }

    public Component getDisplayName() {
        return Component.translatable("container.inventory");
    }

    @Override
    public boolean stillValid(Player player) {
        return !player.isRemoved();
    }
}
