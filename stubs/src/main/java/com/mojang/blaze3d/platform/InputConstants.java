// Stand-in for Blaze3D's InputConstants: the global table of held keys.
package com.mojang.blaze3d.platform;

import java.util.HashSet;
import java.util.Set;

public class InputConstants {
    public static final int KEY_ESCAPE = 256;
    private static final Set<Integer> DOWN = new HashSet<>();

    /**
     * Reads a static set filled by setKeyDown, not GLFW.
     */
    public static boolean isKeyDown(int keyCode) {
        return DOWN.contains(keyCode);
    }

    public static void setKeyDown(int keyCode, boolean down) {
        if (down) {
            DOWN.add(keyCode);
        } else {
            DOWN.remove(keyCode);
        }
    }
}
