/*
 * Registers a BreakBlockEvent listener that, on server levels only, asks ServerWandHandler whether
 * the broken position is a protected planner block and, when it is, cancels the break and sets the
 * client to be notified of the unchanged block.
 */
package com.belmerix.architecturalbuildingwand.logic;

import net.minecraft.server.level.ServerLevel;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.block.BreakBlockEvent;

final class ServerVersionCompat {
    private ServerVersionCompat() {
    }

    static void registerProtectedBlockBreakGuard() {
        NeoForge.EVENT_BUS.addListener(BreakBlockEvent.class, event -> {
            if (event.getLevel() instanceof ServerLevel level
                    && ServerWandHandler.handleProtectedBlockBreak(level, event.getPos(), event.getPlayer())) {
                event.setCanceled(true);
                event.setNotifyClient(true);
            }
        });
    }
}
