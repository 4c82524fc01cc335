package com.belmerix.architecturalbuildingwand.client;

import com.mojang.blaze3d.platform.Window;

import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;

/**
 * While open, sets the window GUI scale to the reference scale, or lower if the image plus margin
 * would not fit, and restores the player's scale on close.
 */
abstract class AdaptiveContainerScreen<T extends AbstractContainerMenu> extends AbstractContainerScreen<T> {
    private static final int REFERENCE_GUI_SCALE = 2;
    private static final int FIT_MARGIN = 16;

    private int originalGuiScale = -1;
    private boolean guiScaleNormalized;

    protected AdaptiveContainerScreen(T menu, Inventory inventory, Component title, int imageWidth, int imageHeight) {
        super(menu, inventory, title, imageWidth, imageHeight);
    }

    @Override
    protected void init() {
        // init reruns on resize, after the game has set the player's scale again; the flag stops
        // the lowered scale being saved as the original, and the fit is applied each time.
        if (minecraft != null && minecraft.getWindow() != null) {
            Window window = minecraft.getWindow();
            originalGuiScale = guiScaleNormalized ? originalGuiScale : Math.max(1, window.getGuiScale());
            int targetScale = fittingGuiScale(window.getWidth(), window.getHeight());
            guiScaleNormalized = true;
            if (targetScale != window.getGuiScale()) {
                window.setGuiScale(targetScale);
                // super.init positions the image from width and height, so refresh them first.
                width = window.getGuiScaledWidth();
                height = window.getGuiScaledHeight();
            }
        }
        super.init();
    }

    // Largest scale up to the reference scale at which the image plus margin still fits the window.
    private int fittingGuiScale(int physicalWidth, int physicalHeight) {
        // An 854x480 window at scale 2 is 427x240, which just fits 248x240.
        int target = REFERENCE_GUI_SCALE;
        while (target > 1
                && (physicalWidth / target < imageWidth + FIT_MARGIN || physicalHeight / target < imageHeight + FIT_MARGIN)) {
            target--;
        }
        return target;
    }

    @Override
    public void onClose() {
        restoreGuiScale();
        super.onClose();
    }

    @Override
    public void removed() {
        try {
            super.removed();
        } finally {
            // Runs even if super.removed throws; after onClose it does nothing.
            restoreGuiScale();
        }
    }

    private void restoreGuiScale() {
        if (guiScaleNormalized && originalGuiScale > 0 && minecraft != null && minecraft.getWindow() != null) {
            minecraft.getWindow().setGuiScale(originalGuiScale);
        }
        originalGuiScale = -1;
        guiScaleNormalized = false;
    }
}
