/*
 * Holds client-side wiring, reached by reflection from the main mod class. It registers the input,
 * planner and ghost-block handlers and binds two menu types to their screens. It saves and reloads
 * planner plans around each server session. It also routes mouse-wheel input: scrolling in the
 * world rotates a held block or preview, while scrolling inside the build mode screen goes to its
 * cards. The class keeps no state of its own; shared client state lives in PlannerManager and
 * ClientLogic.
 */
package com.belmerix.architecturalbuildingwand;

import com.belmerix.architecturalbuildingwand.client.ArcaneInfuserScreen;
import com.belmerix.architecturalbuildingwand.client.BuildModeScreen;
import com.belmerix.architecturalbuildingwand.client.ClientLogic;
import com.belmerix.architecturalbuildingwand.client.ClientVersionCompat;
import com.belmerix.architecturalbuildingwand.client.GhostBlockHandler;
import com.belmerix.architecturalbuildingwand.client.PlannerManager;
import com.belmerix.architecturalbuildingwand.client.PlannerTotemScreen;
import com.belmerix.architecturalbuildingwand.input.WandInputHandler;
import com.belmerix.architecturalbuildingwand.menu.ModMenus;

import net.minecraft.client.Minecraft;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.common.NeoForge;

public final class ArchitecturalBuildingWandClient {
    private ArchitecturalBuildingWandClient() {}

    public static void initialize(IEventBus modEventBus) {
        ArchitecturalBuildingWand.LOGGER.info("Initializing Architectural Building Wand Client...");
        WandInputHandler.register();
        PlannerManager.initialize();
        GhostBlockHandler.register();
        modEventBus.addListener(ArchitecturalBuildingWandClient::registerMenuScreens);
        // Plans load on every login and are saved on logout. Saving must run before clearAll,
        // which would otherwise discard them first.
        NeoForge.EVENT_BUS.addListener((ClientPlayerNetworkEvent.LoggingIn event) -> PlannerManager.loadPlans(Minecraft.getInstance()));
        NeoForge.EVENT_BUS.addListener((ClientPlayerNetworkEvent.LoggingOut event) -> {
            PlannerManager.savePlans(Minecraft.getInstance());
            PlannerManager.clearAll();
        });
        NeoForge.EVENT_BUS.addListener(ArchitecturalBuildingWandClient::onMouseScroll);
        NeoForge.EVENT_BUS.addListener(ArchitecturalBuildingWandClient::onScreenMouseScroll);
        ArchitecturalBuildingWand.LOGGER.info("Architectural Building Wand Client initialized!");
    }

    private static void registerMenuScreens(RegisterMenuScreensEvent event) {
        event.register(ModMenus.ARCANE_INFUSER.get(), ArcaneInfuserScreen::new);
        event.register(ModMenus.PLANNER_TOTEM.get(), PlannerTotemScreen::new);
    }

    /**
     * Acts only when the open screen is a BuildModeScreen. With any other screen, or none, the
     * prompt request is dropped.
     */
    public static void handlePlannerTotemPrompt() {
        Minecraft client = Minecraft.getInstance();
        if (ClientVersionCompat.screen(client) instanceof BuildModeScreen screen) {
            screen.setReplacePrompt(true);
        }
    }

    private static void onMouseScroll(InputEvent.MouseScrollingEvent event) {
        // A zero vertical delta, such as a purely horizontal scroll, is ignored.
        if (event.getScrollDeltaY() == 0.0D) {
            return;
        }

        Minecraft client = Minecraft.getInstance();
        // UI screens own their scroll wheel.
        if (ClientVersionCompat.screen(client) != null || client.player == null) {
            return;
        }

        // With Shift held, held-block rotation gets the first claim on the delta. If it declines,
        // the same delta falls through to preview rotation. Cancelling when either one consumes
        // the scroll stops further handling of it, such as hotbar switching.
        if (isShiftDown(client) && ClientLogic.rotateHeldBlock(event.getScrollDeltaY())) {
            event.setCanceled(true);
            return;
        }

        if (ClientLogic.rotatePreview(event.getScrollDeltaY())) {
            event.setCanceled(true);
        }
    }

    /**
     * The Pre event fires before the screen handles the scroll, so cancelling it when the cards
     * consume the wheel stops the screen's own handling.
     */
    private static void onScreenMouseScroll(ScreenEvent.MouseScrolled.Pre event) {
        if (!(event.getScreen() instanceof BuildModeScreen screen)) {
            return;
        }
        if (screen.handleCardScroll(event.getMouseX(), event.getMouseY(), event.getScrollDeltaY())) {
            event.setCanceled(true);
        }
    }

    /**
     * Tolerates a null client and reports Shift as not held.
     */
    private static boolean isShiftDown(Minecraft client) {
        return client != null && client.options.keyShift.isDown();
    }
}
