/*
 * Defines five client key mappings and handles their presses on every client tick. register must
 * be given the mod event bus before RegisterKeyMappingsEvent fires: it hooks key-mapping creation
 * on that bus and the tick handler on the game bus. Each tick, onClientTick drains every queued
 * click for each key and dispatches it to an action method. Every action first needs a player and
 * no open screen, then calls requireHeldWand, which shows a warning and returns EMPTY when the
 * main hand holds no wand. Actions change ClientLogic state, open BuildModeScreen, or start
 * PlannerManager zone setup.
 */
package com.belmerix.architecturalbuildingwand.client;

import com.belmerix.architecturalbuildingwand.ArchitecturalBuildingWand;
import com.belmerix.architecturalbuildingwand.input.WandInputHandler;
import com.belmerix.architecturalbuildingwand.network.BuildRequestPayload;

import net.minecraft.ChatFormatting;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.common.NeoForge;

public class KeyInputHandler {
	/**
	 * Makes register idempotent, so a second call cannot add duplicate listeners.
	 */
	private static boolean registered;

	/**
	 * These public mappings stay null until RegisterKeyMappingsEvent runs registerKeyMappings.
	 */
	public static KeyMapping settingsKey;

	public static KeyMapping eraserKey;

	public static KeyMapping plannerKey;

	public static KeyMapping plannerZoneKey;

	public static KeyMapping surfaceWallKey;

	/**
	 * Registered in the static initializer, when this class is first loaded.
	 */
	private static final KeyMapping.Category KEYBIND_CATEGORY = KeyMapping.Category.register(
			Identifier.fromNamespaceAndPath("architectural_building_wand", "keybinds")
	);

	public static synchronized void register(IEventBus modEventBus) {
		if (registered) {
			return;
		}
		registered = true;
		modEventBus.addListener(KeyInputHandler::registerKeyMappings);
		NeoForge.EVENT_BUS.addListener(KeyInputHandler::onClientTick);
	}

	private static void registerKeyMappings(RegisterKeyMappingsEvent event) {
		// Key code 86 is also polled directly by ClientVersionCompat.isQuickSelectionKeyDown, so
		// rebinding this mapping does not move that check.
		settingsKey = new KeyMapping(
				"key.architectural_building_wand.settings_v2",
				86,
				KEYBIND_CATEGORY
		);

		eraserKey = new KeyMapping(
				"key.architectural_building_wand.eraser",
				82,
				KEYBIND_CATEGORY
		);

		plannerKey = new KeyMapping(
				"key.architectural_building_wand.planner",
				66,
				KEYBIND_CATEGORY
		);

		plannerZoneKey = new KeyMapping(
				"key.architectural_building_wand.planner_zone",
				90,
				KEYBIND_CATEGORY
		);

		surfaceWallKey = new KeyMapping(
				"key.architectural_building_wand.surface_wall",
				88,
				KEYBIND_CATEGORY
		);

		// Only mappings passed to event.register take effect; a mapping that is created but not
		// registered would never collect clicks.
		event.register(settingsKey);
		event.register(eraserKey);
		event.register(plannerKey);
		event.register(plannerZoneKey);
		event.register(surfaceWallKey);

		ArchitecturalBuildingWand.LOGGER.info("Registered client key mappings: V, R, B, Z, X");
	}

	private static void onClientTick(ClientTickEvent.Post event) {
		// All five mappings are assigned together in registerKeyMappings, so a null settingsKey
		// means none exist yet and the other keys are never touched while null.
		if (settingsKey == null) {
			return;
		}

		Minecraft client = Minecraft.getInstance();
		// Each loop drains every press queued since the last tick. For example, two V presses in
		// one tick call openTemplates twice, and the second call returns early because the screen
		// is now open.
		while (settingsKey.consumeClick()) {
			openTemplates(client);
		}

		// Two eraser presses in a single tick toggle twice, leaving the operation unchanged apart
		// from the message.
		while (eraserKey.consumeClick()) {
			toggleEraser(client);
		}

		while (plannerKey.consumeClick()) {
			showPlannerHint(client);
		}

		while (plannerZoneKey.consumeClick()) {
			beginPlannerZoneSetup(client);
		}

		while (surfaceWallKey.consumeClick()) {
			toggleSurfaceWall(client);
		}
	}

	private static void openTemplates(Minecraft client) {
		LocalPlayer player = client.player;
		// Skipping while any screen is open keeps hotkeys from acting behind menus or chat.
		if (player == null || ClientVersionCompat.screen(client) != null) {
			return;
		}

		// An empty result means the warning was already shown, so nothing else is done here.
		ItemStack stack = requireHeldWand(player);
		if (!stack.isEmpty()) {
			ClientVersionCompat.setScreen(client, new BuildModeScreen(stack));
		}
	}

	private static void toggleEraser(Minecraft client) {
		LocalPlayer player = client.player;
		if (player == null || ClientVersionCompat.screen(client) != null || requireHeldWand(player).isEmpty()) {
			return;
		}

		// Any operation other than ERASE switches to ERASE, and ERASE always switches back to
		// BUILD, not to whatever operation came before.
		boolean nowErasing = ClientLogic.getOperation() != BuildRequestPayload.BuildOperation.ERASE;
		ClientLogic.setOperation(nowErasing ? BuildRequestPayload.BuildOperation.ERASE : BuildRequestPayload.BuildOperation.BUILD);
		player.sendOverlayMessage(Component.literal(nowErasing ? "Eraser Mode ON" : "Eraser Mode OFF")
				.withStyle(nowErasing ? ChatFormatting.RED : ChatFormatting.GREEN, ChatFormatting.BOLD));
	}

	private static void showPlannerHint(Minecraft client) {
		LocalPlayer player = client.player;
		if (player == null || ClientVersionCompat.screen(client) != null || requireHeldWand(player).isEmpty()) {
			return;
		}

		player.sendOverlayMessage(Component.literal("Planner Mode activates automatically inside an active Planner Totem zone.")
				.withStyle(ChatFormatting.AQUA));
	}

	private static void beginPlannerZoneSetup(Minecraft client) {
		LocalPlayer player = client.player;
		if (player == null || ClientVersionCompat.screen(client) != null || requireHeldWand(player).isEmpty()) {
			return;
		}

		// Only the held-wand gate lives here; the zone workflow itself is in PlannerManager.
		PlannerManager.beginZoneSetup();
	}

	private static void toggleSurfaceWall(Minecraft client) {
		LocalPlayer player = client.player;
		if (player == null || ClientVersionCompat.screen(client) != null || requireHeldWand(player).isEmpty()) {
			return;
		}

		// Swaps each shape between its surface and wall variants. The switch expression has no
		// default, so adding a NewDrawTemplate constant breaks compilation until it is paired
		// here.
		ClientLogic.NewDrawTemplate next = switch (ClientLogic.getNewDrawTemplate()) {
			case SURFACE -> ClientLogic.NewDrawTemplate.WALL;
			case WALL -> ClientLogic.NewDrawTemplate.SURFACE;
			case CIRCLE_SURFACE -> ClientLogic.NewDrawTemplate.CIRCLE_WALL;
			case CIRCLE_WALL -> ClientLogic.NewDrawTemplate.CIRCLE_SURFACE;
			case TRIANGLE_SURFACE -> ClientLogic.NewDrawTemplate.TRIANGLE_WALL;
			case TRIANGLE_WALL -> ClientLogic.NewDrawTemplate.TRIANGLE_SURFACE;
		};
		ClientLogic.setNewDrawTemplate(next);
		player.sendOverlayMessage(Component.literal("Template: " + ClientLogic.getNewDrawTemplateLabel(next))
				.withStyle(ChatFormatting.AQUA));
	}

	/**
	 * Returns ItemStack.EMPTY as a sentinel after sending the warning, so callers only need to
	 * check isEmpty.
	 */
	private static ItemStack requireHeldWand(LocalPlayer player) {
		ItemStack stack = player.getMainHandItem();
		if (!WandInputHandler.isWand(stack)) {
			player.sendOverlayMessage(Component.literal("Hold the Architectural Building Wand first.")
					.withStyle(ChatFormatting.RED));
			return ItemStack.EMPTY;
		}
		return stack;
	}
}
