// Stand-in for Blaze3D's Window: physical size and GUI scale.
package com.mojang.blaze3d.platform;

public class Window {
    /**
     * Fixed size here; Minecraft's follows the real window.
     */
    private final int width = 854;
    private final int height = 480;
    private int guiScale = 2;

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getGuiScale() {
        return guiScale;
    }

    public void setGuiScale(int guiScale) {
        this.guiScale = guiScale;
    }

    public int getGuiScaledWidth() {
        return (width + guiScale - 1) / guiScale;
    }

    public int getGuiScaledHeight() {
        return (height + guiScale - 1) / guiScale;
    }
}
