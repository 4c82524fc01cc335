/*
 * Decides which enchantments each wand may carry and enforces it at the anvil. isAllowed is the
 * single rule: the redstone wand accepts Silk Touch, Mending and Unbreaking, the arcane wand only
 * Silk Touch, any other item nothing. The anvil listener added by register cancels the combine
 * when the right input carries any enchantment outside that rule; isBookAllowed applies the same
 * rule but also rejects inputs with no enchantments.
 */
package com.belmerix.architecturalbuildingwand.item;

import net.minecraft.core.Holder;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.AnvilUpdateEvent;

public final class WandEnchantmentHandler {

    private WandEnchantmentHandler() {
    }

    public static void register() {
        NeoForge.EVENT_BUS.addListener(WandEnchantmentHandler::onAnvilUpdate);
    }

    private static void onAnvilUpdate(AnvilUpdateEvent event) {
        ItemStack target = event.getLeft();

        if (!ModItems.isWand(target.getItem())) {
            return;
        }

        // Reads stored enchantments for enchanted books and normal enchantments for other items,
        // so both books and enchanted items are checked.
        ItemEnchantments enchantments = EnchantmentHelper.getEnchantmentsForCrafting(event.getRight());

        // One disallowed entry blocks the whole combine: a book with Silk Touch and Fortune on the
        // arcane wand is rejected even though Silk Touch alone would pass.
        if (!enchantments.isEmpty() && enchantments.entrySet().stream()
                .anyMatch(entry -> !isAllowed(entry.getKey(), target))) {
            event.setOutput(ItemStack.EMPTY);
            event.setXpCost(0);
            event.setCanceled(true);
        }
    }

    /**
     * Unlike the anvil check, an input without enchantments yields false here rather than passing.
     */
    public static boolean isBookAllowed(ItemStack target, ItemStack book) {
        ItemEnchantments enchantments = EnchantmentHelper.getEnchantmentsForCrafting(book);
        return !enchantments.isEmpty()
                && enchantments.entrySet().stream().allMatch(entry -> isAllowed(entry.getKey(), target));
    }

    public static boolean isAllowed(Holder<Enchantment> enchantment, ItemStack target) {
        if (target.is(ModItems.REDSTONE_BUILDING_WAND.get())) {
            return enchantment.is(Enchantments.SILK_TOUCH)
                    || enchantment.is(Enchantments.MENDING)
                    || enchantment.is(Enchantments.UNBREAKING);
        }

        return target.is(ModItems.ARCANE_BUILDING_WAND.get()) && enchantment.is(Enchantments.SILK_TOUCH);
    }
}
