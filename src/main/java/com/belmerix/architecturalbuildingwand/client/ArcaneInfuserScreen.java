/*
 * Draws the infuser screen, 232 by 224 pixels, by stacking a 112-pixel panel texture over a
 * 112-pixel inventory texture. Bars for infusion progress and stored mana are filled from the
 * menu's values between those two draws. The labels add ingredient names, a status line and the
 * mana count. Fitting the GUI scale to the window comes from AdaptiveContainerScreen.
 */
package com.belmerix.architecturalbuildingwand.client;

import com.belmerix.architecturalbuildingwand.menu.ArcaneInfuserMenu;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Inventory;

public final class ArcaneInfuserScreen extends AdaptiveContainerScreen<ArcaneInfuserMenu> {
    private static final int MANA = 0xFFC080E8;

    private final Component vanillaInventoryTitle;
    private static final Identifier PANEL_TEXTURE =
            Identifier.fromNamespaceAndPath("architectural_building_wand", "textures/gui/arcane_infuser_panel.png");
    private static final Identifier INVENTORY_TEXTURE =
            Identifier.fromNamespaceAndPath("architectural_building_wand", "textures/gui/arcane_infuser_inventory.png");

    public ArcaneInfuserScreen(ArcaneInfuserMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title, 232, 224);
        // The player inventory's display name is kept so the lower half can be labelled with it.
        vanillaInventoryTitle = inventory.getDisplayName();
        titleLabelX = 0;
        titleLabelY = 8;
        inventoryLabelX = 16;
        inventoryLabelY = 118;
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        int x = leftPos;
        int y = topPos;

        // The bars are drawn after the panel so they show on top of it.
        graphics.blit(RenderPipelines.GUI_TEXTURED, PANEL_TEXTURE, x, y, 0.0F, 0.0F, imageWidth, 112, imageWidth, 112);
        // Bar width is 168 pixels scaled by the progress fraction: progress 50 of 200 gives 42
        // pixels.
        int progressWidth = Math.round(168.0F * menu.progress() / menu.maxProgress());
        if (progressWidth > 0) graphics.fillGradient(x + 32, y + 82, x + 32 + progressWidth, y + 88, 0xFF7B3EAC, MANA);
        // The divisor is at least 1, so a maxEnergy of zero gives an empty bar instead of a
        // division by zero.
        int energyWidth = Math.round(168.0F * menu.energy() / Math.max(1, menu.maxEnergy()));
        if (energyWidth > 0) graphics.fillGradient(x + 32, y + 104, x + 32 + energyWidth, y + 107, 0xFF6B3398, MANA);
        // The inventory texture starts 112 pixels down, directly below the panel.
        graphics.blit(RenderPipelines.GUI_TEXTURED, INVENTORY_TEXTURE, x, y + 112, 0.0F, 0.0F, imageWidth, 112, imageWidth, 112);
    }

    @Override
    protected void extractLabels(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        // The heading is drawn here at the centre of the image, with its own text and colour.
        graphics.centeredText(font, Component.literal("ARCANE INFUSER"), imageWidth / 2, 8, 0xFFE8D1FF);
        graphics.centeredText(font, "Redstone", 41, 29, 0xFFFF7777);
        graphics.centeredText(font, "Glowstone", 95, 29, 0xFFE8BF62);
        graphics.centeredText(font, "Emerald", 149, 29, 0xFF77CC88);
        graphics.centeredText(font, "Wand", 202, 29, 0xFFDDA8FF);

        // Remaining ticks become whole seconds rounded up at 20 ticks per second: 21 ticks left
        // gives (21 + 19) / 20 = 2s; the max stops a negative count if progress passes the
        // maximum.
        String status = menu.isInfusing()
                ? "Infusing... " + Math.max(0, (menu.maxProgress() - menu.progress() + 19) / 20) + "s"
                : menu.energy() >= menu.maxEnergy() ? "Mana full" : "Awaiting ingredients";
        graphics.centeredText(font, status, imageWidth / 2, 68, menu.isInfusing() ? MANA : 0xFFB2A9BA);
        graphics.text(font, "Mana " + menu.energy() + " / " + menu.maxEnergy(), 31, 93, 0xFFD8B4EF);
        // Drawn at the inventory label position set in the constructor.
        graphics.text(font, vanillaInventoryTitle, inventoryLabelX, inventoryLabelY, 0xFF404040);
    }
}
