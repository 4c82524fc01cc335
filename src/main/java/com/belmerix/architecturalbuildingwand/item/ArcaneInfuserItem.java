/*
 * Places the block it is built with and adds nothing to BlockItem; the constructor only forwards
 * its block and properties.
 */
package com.belmerix.architecturalbuildingwand.item;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.level.block.Block;

public final class ArcaneInfuserItem extends BlockItem {

    public ArcaneInfuserItem(Block block, Properties properties) {
        super(block, properties);
    }
}
