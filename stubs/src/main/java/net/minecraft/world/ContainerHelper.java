// Stand-in for Minecraft's ContainerHelper: saves/loads container slots as an "Items" list.
package net.minecraft.world;

import java.util.List;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public final class ContainerHelper {
    public static void saveAllItems(ValueOutput output, List<ItemStack> items) {
        ValueOutput.ValueOutputList list = output.childrenList("Items");
        for (int i = 0; i < items.size(); i++) {
            if (!items.get(i).isEmpty()) {
                ValueOutput child = list.addChild();
                // Stores the slot as an int, where Minecraft writes it as a byte.
                child.putInt("Slot", i);
                items.get(i).save(child);
            }
        }
    }

    public static void loadAllItems(ValueInput input, List<ItemStack> items) {
        for (ValueInput child : input.childrenListOrEmpty("Items")) {
            int slot = child.getIntOr("Slot", -1);
            if (slot >= 0 && slot < items.size()) {
                items.set(slot, ItemStack.parse(child));
            }
        }
    }
}
