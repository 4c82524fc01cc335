// Stand-in for Minecraft's Enchantment: a named enchantment with a maximum level.
package net.minecraft.world.item.enchantment;

import net.minecraft.network.chat.Component;

public record Enchantment(Component description, int maxLevel) {
}
