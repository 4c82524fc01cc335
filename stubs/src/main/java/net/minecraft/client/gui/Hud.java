// Stand-in for Minecraft's HUD: the action-bar overlay message.
package net.minecraft.client.gui;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;

public class Hud {
    public void setOverlayMessage(Component message, boolean animateColor) {
        Player.overlaySink.accept(message.getString());
    }
}
