/*
 * Registers one client-side listener that, while planner mode is on, blocks every player
 * interaction with an entity: it warns the player, sets the result to FAIL and cancels the event,
 * so neither the use nor its vanilla handling proceeds.
 */
package com.belmerix.architecturalbuildingwand.input;

import com.belmerix.architecturalbuildingwand.client.PlannerManager;

import net.minecraft.world.InteractionResult;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

final class InteractionVersionCompat {
    private InteractionVersionCompat() {
    }

    static void registerPlannerEntityGuard() {
        NeoForge.EVENT_BUS.addListener((PlayerInteractEvent.EntityInteract event) -> {
            if (event.getLevel().isClientSide() && PlannerManager.isPlannerMode()) {
                PlannerManager.warnPlannerInteractionBlocked();
                event.setCancellationResult(InteractionResult.FAIL);
                event.setCanceled(true);
            }
        });
    }
}
