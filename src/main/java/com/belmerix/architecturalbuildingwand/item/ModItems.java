/*
 * Declares the mod's four items and its creative tab through two deferred registers under the
 * "architectural_building_wand" namespace, and offers a wand check used by other code. Each item
 * has a public identifier and a private resource key built from it, and the key is passed to setId
 * inside the item's supplier. Suppliers and holders only resolve after register has attached both
 * registers to the mod event bus. The tab shows all four items and uses the arcane wand's default
 * stack as its icon.
 */
package com.belmerix.architecturalbuildingwand.item;

import com.belmerix.architecturalbuildingwand.block.ModBlocks;
import com.belmerix.architecturalbuildingwand.input.WandInputHandler;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModItems {
    /**
     * Item register; ITEMS.register returns a DeferredItem typed to the concrete item class, so
     * callers get RedstoneWandItem and the others without casting.
     */
    private static final DeferredRegister.Items ITEMS = DeferredRegister.createItems(
            "architectural_building_wand"
    );
    private static final DeferredRegister<CreativeModeTab> CREATIVE_TABS =
            DeferredRegister.create(Registries.CREATIVE_MODE_TAB, "architectural_building_wand");
    /**
     * Each identifier's path repeats the name later given to ITEMS.register for the same item, so
     * the key set through setId and the registered name are the same.
     */
    public static final Identifier REDSTONE_BUILDING_WAND_ID =
            Identifier.fromNamespaceAndPath("architectural_building_wand", "redstone_building_wand");
    public static final Identifier ARCANE_BUILDING_WAND_ID =
            Identifier.fromNamespaceAndPath("architectural_building_wand", "arcane_building_wand");
    public static final Identifier ARCANE_INFUSER_ID =
            Identifier.fromNamespaceAndPath("architectural_building_wand", "arcane_infuser");
    public static final Identifier PLANNER_TOTEM_ID =
            Identifier.fromNamespaceAndPath("architectural_building_wand", "planner_totem");
    private static final ResourceKey<Item> REDSTONE_BUILDING_WAND_KEY =
            ResourceKey.create(Registries.ITEM, REDSTONE_BUILDING_WAND_ID);
    private static final ResourceKey<Item> ARCANE_BUILDING_WAND_KEY =
            ResourceKey.create(Registries.ITEM, ARCANE_BUILDING_WAND_ID);
    private static final ResourceKey<Item> ARCANE_INFUSER_KEY =
            ResourceKey.create(Registries.ITEM, ARCANE_INFUSER_ID);
    private static final ResourceKey<Item> PLANNER_TOTEM_KEY =
            ResourceKey.create(Registries.ITEM, PLANNER_TOTEM_ID);

    /**
     * Redstone wand: one per stack, maximum durability from
     * WandInputHandler.REDSTONE_MAX_DURABILITY, enchantable at value 1, and an empty enchantments
     * component set explicitly so new stacks already carry that component.
     */
    public static final DeferredItem<RedstoneWandItem> REDSTONE_BUILDING_WAND = ITEMS.register(
            "redstone_building_wand",
            () -> new RedstoneWandItem(
                    new Item.Properties()
                            .setId(REDSTONE_BUILDING_WAND_KEY)
                            .stacksTo(1)
                            .durability(WandInputHandler.REDSTONE_MAX_DURABILITY)
                            .enchantable(1)
                            .component(
                                    DataComponents.ENCHANTMENTS,
                                    ItemEnchantments.EMPTY
                            )
            )
    );

    /**
     * Same shape as the redstone wand but with a fixed durability of 2000;
     * ServerWandHandler.checkAndFixWand repeats the literal 2000, so both places must change
     * together.
     */
    public static final DeferredItem<ArcaneWandItem> ARCANE_BUILDING_WAND = ITEMS.register(
            "arcane_building_wand",
            () -> new ArcaneWandItem(
                    new Item.Properties()
                            .setId(ARCANE_BUILDING_WAND_KEY)
                            .stacksTo(1)
                            .durability(2000)
                            .enchantable(1)
                            .component(
                                    DataComponents.ENCHANTMENTS,
                                    ItemEnchantments.EMPTY
                            )
            )
    );

    /**
     * Block item for the infuser block; ModBlocks.ARCANE_INFUSER.get() runs inside the supplier,
     * so it needs the block to be registered before items are built.
     */
    public static final DeferredItem<ArcaneInfuserItem> ARCANE_INFUSER = ITEMS.register(
            "arcane_infuser",
            () -> new ArcaneInfuserItem(
                    ModBlocks.ARCANE_INFUSER.get(),
                    new Item.Properties().setId(ARCANE_INFUSER_KEY)
            )
    );

    public static final DeferredItem<PlannerTotemItem> PLANNER_TOTEM = ITEMS.register(
            "planner_totem",
            () -> new PlannerTotemItem(
                    ModBlocks.PLANNER_TOTEM.get(),
                    new Item.Properties().setId(PLANNER_TOTEM_KEY).stacksTo(1)
            )
    );

    /**
     * The display-items lambda runs when the tab is filled, so the get calls inside it happen
     * after items are registered.
     */
    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> CREATIVE_TAB =
            CREATIVE_TABS.register("main", () -> CreativeModeTab.builder()
                    .title(Component.translatable("itemGroup.architectural_building_wand"))
                    .icon(() -> ARCANE_BUILDING_WAND.get().getDefaultInstance())
                    .displayItems((parameters, output) -> {
                        // The order of accept calls is the order the items appear in the tab.
                        output.accept(REDSTONE_BUILDING_WAND.get());
                        output.accept(ARCANE_BUILDING_WAND.get());
                        output.accept(ARCANE_INFUSER.get());
                        output.accept(PLANNER_TOTEM.get());
                    })
                    .build());

    private ModItems() {
    }

    /**
     * Must be called with the mod event bus during mod construction; without both calls the items
     * and the tab are never registered and every get on their holders fails.
     */
    public static void register(IEventBus modEventBus) {
        ITEMS.register(modEventBus);
        CREATIVE_TABS.register(modEventBus);
    }

    /**
     * Identity comparison against the two registered wand instances; only usable once registration
     * has run, since it calls get on both holders.
     */
    public static boolean isWand(Item item) {
        return item == REDSTONE_BUILDING_WAND.get() || item == ARCANE_BUILDING_WAND.get();
    }
}
