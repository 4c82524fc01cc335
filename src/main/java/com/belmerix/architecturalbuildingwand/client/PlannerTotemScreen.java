/*
 * Draws the container screen for PlannerTotemMenu. The upper 112 pixels show a panel texture, and
 * the lower 112 show an inventory texture. extractBackground draws a bar showing paid against
 * required cost. extractLabels writes level, cost and payment text at 0.75 scale through two
 * helpers that push and pop the pose matrix. All figures are read from the menu each frame.
 */
package com.belmerix.architecturalbuildingwand.client;

import com.belmerix.architecturalbuildingwand.menu.PlannerTotemMenu;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Inventory;

public final class PlannerTotemScreen extends AdaptiveContainerScreen<PlannerTotemMenu> {
	private static final int PARCHMENT = 0xFFF4DEC0;
	private static final int GOLD = 0xFFE2B865;
	private static final int RUBY = 0xFFE06969;
	private static final Identifier PANEL_TEXTURE = Identifier.fromNamespaceAndPath(
			"architectural_building_wand",
			"textures/gui/planner_totem_panel.png"
	);
	private static final Identifier INVENTORY_TEXTURE = Identifier.fromNamespaceAndPath(
			"architectural_building_wand",
			"textures/gui/arcane_infuser_inventory.png"
	);

	/**
	 * Captured once from the inventory and drawn at inventoryLabelX/Y in extractLabels.
	 */
	private final Component vanillaInventoryTitle;

	public PlannerTotemScreen(PlannerTotemMenu menu, Inventory inventory, Component title) {
		// The 224-pixel height is two 112-pixel halves: panel texture above, inventory texture
		// below.
		super(menu, inventory, title, 232, 224);
		this.vanillaInventoryTitle = inventory.getDisplayName();
		this.titleLabelX = 0;
		this.titleLabelY = 8;
		this.inventoryLabelX = 16;
		this.inventoryLabelY = 118;
	}

	@Override
	public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
		int x = leftPos;
		int y = topPos;
		graphics.blit(
				RenderPipelines.GUI_TEXTURED,
				PANEL_TEXTURE,
				x, y,
				0.0F, 0.0F,
				imageWidth, 112,
				imageWidth, 112
		);

		// Clamping required to at least 1 avoids division by zero, and clamping paid keeps the bar
		// within its 168-pixel track. For example, required 5 and paid 2 gives round(168 * 2 / 5)
		// = round(67.2) = 67 pixels, while required 0 fills all 168.
		int required = Math.max(1, menu.required());
		int paid = Math.min(menu.paid(), required);
		int diamondProgress = menu.required() == 0 ? 168 : Math.round(168.0F * paid / required);
		// Dark track from x+31 to x+199, which is exactly 168 pixels wide; using the same start
		// and end colour makes the gradient a solid fill.
		graphics.fillGradient(x + 31, y + 75, x + 199, y + 81, 0xFF2A0F12, 0xFF2A0F12);
		if (diamondProgress > 0) {
			// Drawn only when there is progress, fading from dark red to RUBY across the filled
			// width.
			graphics.fillGradient(x + 31, y + 75, x + 31 + diamondProgress, y + 81, 0xFF7A1C2B, RUBY);
		}

		graphics.blit(
				RenderPipelines.GUI_TEXTURED,
				INVENTORY_TEXTURE,
				x, y + 112,
				0.0F, 0.0F,
				imageWidth, 112,
				imageWidth, 112
		);
	}

	@Override
	protected void extractLabels(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
		// Centred on imageWidth / 2, which is 116 for this screen.
		compactCenteredText(graphics, "PLANNER TOTEM", imageWidth / 2, 9, PARCHMENT);
		compactText(graphics, "LV " + menu.level() + " / 8", 32, 36, GOLD);
		compactText(
				graphics,
				menu.required() == 0 ? "MAX" : "COST " + menu.required(),
				32,
				50,
				menu.required() == 0 ? GOLD : PARCHMENT
		);
		compactCenteredText(graphics, "OFFER", 202, 34, RUBY);
		// A required cost of 0 is shown as MAX and FULL, consistent with the full bar drawn for
		// that case.
		compactText(graphics, menu.required() == 0 ? "FULL" : "PAID " + menu.paid() + "/" + menu.required(), 31, 88, PARCHMENT);
		graphics.text(font, vanillaInventoryTitle, inventoryLabelX, inventoryLabelY, 0xFF404040);
	}

	private void compactText(GuiGraphicsExtractor graphics, String text, int x, int y, int color) {
		// Translating before scaling keeps x and y in unscaled GUI coordinates while the text
		// shrinks around that anchor; popMatrix restores the pose for later drawing.
		graphics.pose().pushMatrix();
		graphics.pose().translate(x, y);
		graphics.pose().scale(0.75F);
		graphics.text(font, text, 0, 0, color);
		graphics.pose().popMatrix();
	}

	private void compactCenteredText(GuiGraphicsExtractor graphics, String text, int centerX, int y, int color) {
		graphics.pose().pushMatrix();
		graphics.pose().translate(centerX, y);
		graphics.pose().scale(0.75F);
		// The -width/2 offset is applied after scaling, so it shrinks along with the text. A
		// 40-pixel-wide string moves 15 screen pixels left, which is half of its 30-pixel scaled
		// width.
		graphics.text(font, text, -font.width(text) / 2, 0, color);
		graphics.pose().popMatrix();
	}
}
