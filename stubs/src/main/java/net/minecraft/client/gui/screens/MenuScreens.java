// Stand-in for Minecraft's MenuScreens: the MenuType to screen factory table.
package net.minecraft.client.gui.screens;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;

public class MenuScreens {
    private static final Map<MenuType<?>, ScreenConstructor<?, ?>> SCREENS = new HashMap<>();

    public static void register(MenuType<?> type, ScreenConstructor<?, ?> constructor) {
        // A repeated type replaces the earlier factory here, where Minecraft throws on a duplicate
        // registration.
        SCREENS.put(type, constructor);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void create(MenuType<?> type, Minecraft minecraft, int containerId, Component title) {
        ScreenConstructor constructor = SCREENS.get(type);
        if (constructor == null) {
            // Prints to stdout where Minecraft logs a warning.
            System.out.println("No screen registered for menu type " + type);
            return;
        }
        Inventory inventory = minecraft.player.getInventory();
        AbstractContainerMenu menu = type.create(containerId, inventory);
        minecraft.player.containerMenu = menu;
        minecraft.setScreen((Screen) constructor.create(menu, inventory, title));
    }

    @FunctionalInterface
    public interface ScreenConstructor<M, U> {
        U create(M menu, Inventory inventory, Component title);
    }
}
