package com.belmerix.architecturalbuildingwand.menu;

import com.belmerix.architecturalbuildingwand.block.PlannerTotemBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * The totem's diamond slot is index 0, followed by the player's inventory and hotbar.
 */
public final class PlannerTotemMenu extends BlockContainerMenu {

    private final ContainerData data;

    /**
     * Client side: an empty slot and zeroed data stand in until the server's values arrive.
     */
    public PlannerTotemMenu(int id, Inventory inventory, BlockPos pos) {
        this(id, inventory, new SimpleContainer(1), new SimpleContainerData(3));
    }

    public PlannerTotemMenu(int id, Inventory inventory, PlannerTotemBlockEntity totem) {
        this(id, inventory, totem, totem);
    }

    private PlannerTotemMenu(int id, Inventory inventory, Container container, ContainerData data) {
        super(ModMenus.PLANNER_TOTEM.get(), id, container);
        this.data = data;
        // Sits under the "OFFER" label PlannerTotemScreen centres on x 202.
        addSlot(new Slot(container, PlannerTotemBlockEntity.DIAMOND_SLOT, 194, 44) {
            @Override
            public boolean mayPlace(ItemStack stack) {
                return stack.is(Items.DIAMOND);
            }
        });
        addStandardInventorySlots(inventory, 36, 130);
        addDataSlots(data);
    }

    public int level() {
        return data.get(0);
    }

    public int required() {
        return data.get(1);
    }

    public int paid() {
        return data.get(2);
    }
}
