package com.belmerix.architecturalbuildingwand.menu;

import com.belmerix.architecturalbuildingwand.block.ArcaneInfuserBlockEntity;
import com.belmerix.architecturalbuildingwand.item.ModItems;

import net.minecraft.core.BlockPos;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * The infuser's four slots come first (indices 0..3), then the player's inventory and hotbar.
 */
public final class ArcaneInfuserMenu extends BlockContainerMenu {
    private static final int INFUSER_SLOTS = 4;

    private final ContainerData data;

    /**
     * Client side: an empty container and zeroed data stand in until the server's values arrive.
     */
    public ArcaneInfuserMenu(int id, Inventory inventory, BlockPos pos) {
        this(id, inventory, new SimpleContainer(INFUSER_SLOTS), new SimpleContainerData(4));
    }

    public ArcaneInfuserMenu(int id, Inventory inventory, ArcaneInfuserBlockEntity infuser) {
        this(id, inventory, infuser, infuser);
    }

    private ArcaneInfuserMenu(int id, Inventory inventory, Container container, ContainerData data) {
        super(ModMenus.ARCANE_INFUSER.get(), id, container);
        this.data = data;
        Item[] ingredients = {Items.REDSTONE, Items.GLOWSTONE_DUST, Items.EMERALD, ModItems.ARCANE_BUILDING_WAND.get()};
        // Each slot sits under its label in ArcaneInfuserScreen (centres 41, 95, 149, 202).
        int[] slotX = {33, 87, 141, 194};
        for (int i = 0; i < INFUSER_SLOTS; i++) {
            Item ingredient = ingredients[i];
            // The client's plain container accepts anything, so the slot repeats the block
            // entity's canPlaceItem rule.
            addSlot(new Slot(container, i, slotX[i], 40) {
                @Override
                public boolean mayPlace(ItemStack stack) {
                    return stack.is(ingredient);
                }
            });
        }
        addStandardInventorySlots(inventory, 36, 130);
        addDataSlots(data);
    }

    public int progress() {
        return data.get(0);
    }

    public int maxProgress() {
        return data.get(1);
    }

    public int energy() {
        return data.get(2);
    }

    public int maxEnergy() {
        return data.get(3);
    }

    /**
     * Progress stays 0 while any input is missing, so a running count means a batch is brewing.
     */
    public boolean isInfusing() {
        return progress() > 0;
    }
}
