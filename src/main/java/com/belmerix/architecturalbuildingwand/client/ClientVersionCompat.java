/*
 * Wraps client-side calls behind static helpers: reading and setting the open screen, overlay
 * messages, stained-glass blocks, the block display entity type, adding client-only entities, and
 * drawing holograms. registerHologramRenderer adds one listener for SubmitCustomGeometryEvent.
 * During each event, that listener stores the event's SubmitNodeCollector in a static field, calls
 * PlannerManager.renderPlannerZone, and then clears the field. renderHologram submits geometry
 * only while that field is set, so it draws something only when called from inside that render
 * pass. Anywhere else it silently does nothing.
 */
package com.belmerix.architecturalbuildingwand.client;

import com.belmerix.architecturalbuildingwand.ArchitecturalBuildingWand;
import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.client.event.SubmitCustomGeometryEvent;
import net.neoforged.neoforge.common.NeoForge;

public final class ClientVersionCompat {
	/**
	 * Registry key that blockDisplayType resolves against BuiltInRegistries.ENTITY_TYPE on each
	 * call.
	 */
	private static final Identifier BLOCK_DISPLAY_ID = Identifier.fromNamespaceAndPath("minecraft", "block_display");
	// Client-only entities get ids counting down from a large negative number.
	private static final AtomicInteger LOCAL_ENTITY_IDS = new AtomicInteger(-1_000_000_000);
	/**
	 * Non-null only while the geometry listener is running; renderHologram treats null as "not
	 * inside a render pass".
	 */
	private static SubmitNodeCollector activeSubmitNodeCollector;
	/**
	 * Makes registerHologramRenderer idempotent, so the event listener is added at most once.
	 */
	private static boolean hologramRendererRegistered;

	private ClientVersionCompat() {
	}

	public static Screen screen(Minecraft client) {
		return client.gui.screen();
	}

	public static void setScreen(Minecraft client, Screen screen) {
		client.gui.setScreen(screen);
	}

	public static boolean isQuickSelectionKeyDown(Minecraft client) {
		// Polls the physical key state directly rather than a KeyMapping, so it reports "held now"
		// on every call instead of counting presses.
		return InputConstants.isKeyDown(86);
	}

	public static void setOverlayMessage(Minecraft client, Component message, boolean animateColor) {
		client.gui.hud.setOverlayMessage(message, animateColor);
	}

	public static Block lightBlueStainedGlass() {
		return Blocks.STAINED_GLASS.lightBlue();
	}

	public static Block redStainedGlass() {
		return Blocks.STAINED_GLASS.red();
	}

	public static EntityType<?> blockDisplayType() {
		return BuiltInRegistries.ENTITY_TYPE.getValue(BLOCK_DISPLAY_ID);
	}

	public static void addClientEntity(Minecraft client, Entity entity) {
		// getAndDecrement hands out the current value and then lowers it, so the first entity gets
		// -1000000000 and the next gets -1000000001.
		entity.setId(LOCAL_ENTITY_IDS.getAndDecrement());
		// Dereferences client.level, so callers need a loaded level.
		client.level.addEntity(entity);
	}

	public static RenderType hologramRenderType(Identifier texture) {
		return RenderTypes.entityTranslucent(texture, false);
	}

	public static boolean hologramNeedsBackfaces() {
		return false;
	}

	public static boolean hologramHasFilledFaces() {
		return false;
	}

	public static synchronized void registerHologramRenderer() {
		if (hologramRendererRegistered) {
			return;
		}
		hologramRendererRegistered = true;
		NeoForge.EVENT_BUS.addListener((SubmitCustomGeometryEvent event) -> {
			activeSubmitNodeCollector = event.getSubmitNodeCollector();
			// The finally block clears the collector even if zone rendering throws, so later
			// renderHologram calls cannot submit to a stale collector.
			try {
				PlannerManager.renderPlannerZone(event.getLevelRenderState(), event.getPoseStack());
			} finally {
				activeSubmitNodeCollector = null;
			}
		});
		ArchitecturalBuildingWand.LOGGER.info("Registered Minecraft 26.3 Planner Totem hologram renderer");
	}

	public static void emitHologramVertex(
			VertexConsumer vertices,
			PoseStack.Pose pose,
			float x,
			float y,
			float z,
			int red,
			int green,
			int blue,
			int alpha,
			float normalX,
			float normalY,
			float normalZ,
			int light,
			int overlay) {
		// UV is fixed at the texture centre for every vertex, so the visible colour comes from the
		// per-vertex RGBA. The normal is transformed by the same pose as the position.
		vertices.addVertex(pose, x, y, z)
				.setColor(red, green, blue, alpha)
				.setUv(0.5F, 0.5F)
				.setOverlay(overlay)
				.setLight(light)
				.setNormal(pose, normalX, normalY, normalZ);
	}

	public static void renderHologram(RenderType renderType, PoseStack poseStack, Geometry geometry) {
		// Read once into a local so the null check and the submit see the same collector.
		SubmitNodeCollector submitNodeCollector = activeSubmitNodeCollector;
		if (submitNodeCollector == null) {
			return;
		}

		// The lambda reorders the collector's (pose, vertices) arguments into Geometry's
		// (vertices, pose) order.
		submitNodeCollector.submitCustomGeometry(poseStack, renderType, (pose, vertices) -> geometry.render(vertices, pose));
	}

	@FunctionalInterface
	public interface Geometry {
		void render(VertexConsumer vertices, PoseStack.Pose pose);
	}
}
