// Stand-in for Minecraft's Gui: the open screen and the HUD.
package net.minecraft.client.gui;

import com.mojang.blaze3d.platform.Window;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;

public class Gui {
    public final Hud hud = new Hud();
    private final Minecraft minecraft;
    private Screen screen;

    public Gui(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public Screen screen() {
        return screen;
    }

    public void setScreen(Screen next) {
        Screen old = screen;
        screen = next;
        // Calls removed even when next is the old screen, which Minecraft skips.
        if (old != null) {
            old.removed();
        }
        if (next != null) {
            Window window = minecraft.getWindow();
            next.init(minecraft, window.getGuiScaledWidth(), window.getGuiScaledHeight());
        }
    }
}
