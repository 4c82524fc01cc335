// Stand-in for Minecraft's HUD: the action-bar overlay message.
package net.minecraft.client.gui;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;

public class Hud {
    private Component overlayMessage;

    public void setOverlayMessage(Component message, boolean animateColor) {
        overlayMessage = message;
        Player.overlaySink.accept(message.getString());
    }

    public Component getOverlayMessage() {
        return overlayMessage;
    }
}
