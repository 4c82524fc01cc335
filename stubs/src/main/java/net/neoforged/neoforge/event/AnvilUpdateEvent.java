// Stand-in for NeoForge's AnvilUpdateEvent: lets mods change or block an anvil result.
package net.neoforged.neoforge.event;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

public class AnvilUpdateEvent extends Event implements ICancellableEvent {
    private final ItemStack left;
    private final ItemStack right;
    private final String name;
    private final Player player;
    private ItemStack output = ItemStack.EMPTY;
    private long xpCost;

    public AnvilUpdateEvent(ItemStack left, ItemStack right, String name, long xpCost, Player player) {
        this.left = left;
        this.right = right;
        this.name = name;
        this.xpCost = xpCost;
        this.player = player;
    }

    public ItemStack getLeft() {
        return left;
    }

    public ItemStack getRight() {
        return right;
    }

    public String getName() {
        return name;
    }

    public Player getPlayer() {
        return player;
    }

    public ItemStack getOutput() {
        return output;
    }

    public void setOutput(ItemStack stack) {
        output = stack;
    }

    /**
     * This stub keeps the cost but offers no getter to read it back, unlike NeoForge's event,
     * which exposes getXpCost.
     */
    public void setXpCost(long cost) {
        xpCost = cost;
    }
}
