// Stand-in for Minecraft's Bootstrap: loads the vanilla registries' content once.
package net.minecraft.server;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.block.Blocks;

public final class Bootstrap {
    private static boolean done;

    public static synchronized void bootStrap() {
        if (!done) {
            done = true;
            // Forces class loading only; Minecraft's bootstrap also freezes the registries.
            Object[] loaded = {Blocks.AIR, Items.AIR, EntityType.ITEM, Enchantments.SILK_TOUCH};
        }
    }
}
