// Stand-in for Minecraft's EnchantmentHelper: reading enchantments and applying unbreaking.
package net.minecraft.world.item.enchantment;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public final class EnchantmentHelper {
    public static ItemEnchantments getEnchantmentsForCrafting(ItemStack stack) {
        return stack.getOrDefault(stack.is(Items.ENCHANTED_BOOK) ? DataComponents.STORED_ENCHANTMENTS
                : DataComponents.ENCHANTMENTS, ItemEnchantments.EMPTY);
    }

    public static int getItemEnchantmentLevel(Holder<Enchantment> enchantment, ItemStack stack) {
        return stack.getOrDefault(DataComponents.ENCHANTMENTS, ItemEnchantments.EMPTY).getLevel(enchantment);
    }

    public static int processDurabilityChange(ServerLevel level, ItemStack stack, int damage) {
        int unbreaking = getItemEnchantmentLevel(BuiltInRegistries.ENCHANTMENT.get(Enchantments.UNBREAKING).orElseThrow(), stack);
        int kept = 0;
        // Keeps each damage point with chance 1/(level+1) for every kind of item; Minecraft's
        // unbreaking gives armor a smaller reduction.
        for (int i = 0; i < damage; i++) {
            if (unbreaking == 0 || level.getRandom().nextInt(unbreaking + 1) == 0) {
                kept++;
            }
        }
        return kept;
    }
}
