/*
 * Intercepts mouse button events at the start of MouseHandler.onPress. While a BuildModeScreen is
 * open, each press is passed to the screen's card click handler along with the screen's last
 * stored cursor position. If the handler reports the click as handled, the normal mouse handling
 * is cancelled.
 */
package com.belmerix.architecturalbuildingwand.mixin;

import com.belmerix.architecturalbuildingwand.client.BuildModeScreen;

import net.minecraft.client.Minecraft;
import net.minecraft.client.MouseHandler;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(MouseHandler.class)
public class BuildScreenInputMixin {
    @Inject(method = "onPress", at = @At("HEAD"), cancellable = true)
    private void architectural_building_wand$onPress(long window, int button, int action, int modifiers, CallbackInfo ci) {
        // Only react to button presses
        if (action != 1) {
            return;
        }

        Minecraft client = Minecraft.getInstance();
        if (client.gui.screen() instanceof BuildModeScreen screen) {
            // The cursor position comes from the coordinates the screen last stored, not from this
            // callback.
            if (screen.handleCardClick(screen.lastMouseX, screen.lastMouseY, button)) {
                ci.cancel();
            }
        }
    }
}
