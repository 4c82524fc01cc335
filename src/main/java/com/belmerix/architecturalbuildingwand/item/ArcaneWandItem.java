package com.belmerix.architecturalbuildingwand.item;

import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.item.enchantment.Enchantment;

/**
 * Arcane wand item. Its energy is the durability the wand code already manages: energy is max
 * damage minus damage, so a wand at 2000 damage of 2000 holds none.
 */
public final class ArcaneWandItem extends Item {
    /**
     * Used when a stack has no MAX_DAMAGE yet; it matches the durability set in ModItems.
     */
    private static final int MAX_ENERGY = 2000;

    public ArcaneWandItem(Properties properties) {
        super(properties);
    }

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
                Component.translatable("item.architectural_building_wand.arcane_building_wand.tooltip")
                        .withStyle(ChatFormatting.LIGHT_PURPLE)
        );
        WandSearchKeywords.appendTo(tooltipConsumer);
    }

    public static int getEnergy(ItemStack stack) {
        int max = maxEnergy(stack);
        Integer damage = stack.get(DataComponents.DAMAGE);
        return Math.max(0, Math.min(max, max - (damage == null ? 0 : damage)));
    }

    public static void charge(ItemStack stack, int amount) {
        setEnergy(stack, getEnergy(stack) + amount);
    }

    /**
     * Nothing is spent when the wand holds less than the amount; false reports the failure.
     */
    public static boolean useEnergy(ItemStack stack, int amount) {
        int energy = getEnergy(stack);
        if (energy < amount) {
            return false;
        }
        setEnergy(stack, energy - amount);
        return true;
    }

    private static void setEnergy(ItemStack stack, int energy) {
        int max = maxEnergy(stack);
        stack.set(DataComponents.DAMAGE, max - Math.max(0, Math.min(max, energy)));
    }

    private static int maxEnergy(ItemStack stack) {
        Integer max = stack.get(DataComponents.MAX_DAMAGE);
        return max == null ? MAX_ENERGY : max;
    }
}
