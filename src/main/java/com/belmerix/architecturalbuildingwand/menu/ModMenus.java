/*
 * Registers the mod's two menu types with a deferred register, which is only attached to the game
 * once register is called with the mod event bus. Each factory gets just a container id and an
 * inventory, so it builds its menu at BlockPos.ZERO.
 */
package com.belmerix.architecturalbuildingwand.menu;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.flag.FeatureFlags;
import net.minecraft.world.inventory.MenuType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModMenus {
    private static final DeferredRegister<MenuType<?>> MENUS =
            DeferredRegister.create(Registries.MENU, "architectural_building_wand");

    public static final DeferredHolder<MenuType<?>, MenuType<ArcaneInfuserMenu>> ARCANE_INFUSER =
            MENUS.register("arcane_infuser", () -> new MenuType<>(
                    (id, inventory) -> new ArcaneInfuserMenu(id, inventory, BlockPos.ZERO),
                    FeatureFlags.VANILLA_SET
            ));
    public static final DeferredHolder<MenuType<?>, MenuType<PlannerTotemMenu>> PLANNER_TOTEM =
            MENUS.register("planner_totem", () -> new MenuType<>(
                    (id, inventory) -> new PlannerTotemMenu(id, inventory, BlockPos.ZERO),
                    FeatureFlags.VANILLA_SET
            ));

    private ModMenus() {
    }

    /**
     * Must run during mod construction so the deferred entries are created before the holders
     * above are read.
     */
    public static void register(IEventBus modEventBus) {
        MENUS.register(modEventBus);
    }
}
