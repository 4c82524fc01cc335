/*
 * Computes a render scale that makes content look as it would at GUI scale 2, shrunk where the
 * screen is too small, and applies it around the screen centre. pushCentered and pop must be
 * paired on the same pose stack. toLocalX and toLocalY undo the same transform for mouse
 * positions, so callers pass them the scale given to pushCentered.
 */
package com.belmerix.architecturalbuildingwand.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;

final class AdaptiveGuiScale {
    private static final float REFERENCE_GUI_SCALE = 2.0F;
    private static final float PHYSICAL_MARGIN = 24.0F;

    private AdaptiveGuiScale() {}

    // Scale that renders content as at the reference GUI scale, shrunk if needed to fit the screen.
    static float calculate(Minecraft client, int screenWidth, int screenHeight, int contentWidth, int contentHeight) {
        int guiScale = client != null && client.getWindow() != null ? Math.max(1, client.getWindow().getGuiScale()) : 1;
        // Example: at GUI scale 4, preferred is 0.5 and the margin is 6 logical pixels; on a 480
        // by 270 screen with 200 by 150 content, the fits are 2.34 and 1.72, so 0.5 is returned.
        float preferred = REFERENCE_GUI_SCALE / guiScale;
        float logicalMargin = PHYSICAL_MARGIN / guiScale;
        float fitWidth = Math.max(1.0F, screenWidth - logicalMargin * 2.0F) / Math.max(1, contentWidth);
        float fitHeight = Math.max(1.0F, screenHeight - logicalMargin * 2.0F) / Math.max(1, contentHeight);
        // The 0.05 floor keeps the scale positive even for very large content.
        return Math.max(0.05F, Math.min(preferred, Math.min(fitWidth, fitHeight)));
    }

    static void pushCentered(GuiGraphicsExtractor graphics, int screenWidth, int screenHeight, float scale) {
        graphics.pose().pushMatrix();
        // Moving the centre to the origin, scaling, then moving it back makes the scale shrink or
        // grow around the screen centre, not the top-left corner.
        graphics.pose().translate(screenWidth / 2.0F, screenHeight / 2.0F);
        graphics.pose().scale(scale);
        graphics.pose().translate(-screenWidth / 2.0F, -screenHeight / 2.0F);
    }

    static void pop(GuiGraphicsExtractor graphics) {
        graphics.pose().popMatrix();
    }

    static double toLocalX(double mouseX, int screenWidth, float scale) {
        double center = screenWidth / 2.0D;
        // Example: width 400 and scale 0.5 move a mouse at 250 to 200 + 50 / 0.5 = 300.
        return center + (mouseX - center) / scale;
    }

    static double toLocalY(double mouseY, int screenHeight, float scale) {
        double center = screenHeight / 2.0D;
        return center + (mouseY - center) / scale;
    }
}
