/*
 * Places the block it is given, with BlockItem's behaviour unchanged; the constructor passes both
 * arguments straight to the superclass.
 */
package com.belmerix.architecturalbuildingwand.item;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.level.block.Block;

public final class PlannerTotemItem extends BlockItem {

    public PlannerTotemItem(Block block, Properties properties) {
        super(block, properties);
    }
}
