/*
 * Defines the redstone wand item, whose two enchantment checks both return
 * WandEnchantmentHandler.isAllowed, so this wand takes only Silk Touch, Mending or Unbreaking from
 * any source that asks the item. Its tooltip adds a red translated description line followed by
 * the shared search-keyword line.
 */
package com.belmerix.architecturalbuildingwand.item;

import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.item.enchantment.Enchantment;

public final class RedstoneWandItem extends Item {

    public RedstoneWandItem(Properties properties) {
        super(properties);
    }

    /**
     * Primary and supported answers are the same test, so an enchantment is either both offered
     * and accepted or neither.
     */
    @Override
    public boolean isPrimaryItemFor(ItemStack stack, Holder<Enchantment> enchantment) {
        return WandEnchantmentHandler.isAllowed(enchantment, stack);
    }

    @Override
    public boolean supportsEnchantment(ItemStack stack, Holder<Enchantment> enchantment) {
        return WandEnchantmentHandler.isAllowed(enchantment, stack);
    }

    @Override
    public void appendHoverText(
            ItemStack stack,
            TooltipContext context,
            TooltipDisplay tooltipDisplay,
            Consumer<Component> tooltipConsumer,
            TooltipFlag tooltipFlag
    ) {
        tooltipConsumer.accept(
                Component.translatable("item.architectural_building_wand.redstone_building_wand.tooltip")
                        .withStyle(ChatFormatting.RED)
        );
        // Appended after the description so the keywords are the last tooltip line this method
        // adds.
        WandSearchKeywords.appendTo(tooltipConsumer);
    }
}
