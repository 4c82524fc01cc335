// Stand-in for Minecraft's KeyMapping: named key bindings with down state and queued clicks.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.resources.Identifier;

public class KeyMapping {
    // Mouse buttons share the key-code space as 0 and 1, which no keyboard key uses.
    public static final int MOUSE_LEFT = 0;
    public static final int MOUSE_RIGHT = 1;
    public static final int LEFT_SHIFT = 340;
    public static final Map<String, KeyMapping> ALL = new LinkedHashMap<>();
    private final String name;
    private final int keyCode;
    private final Category category;
    private boolean down;
    private int clickCount;

    public KeyMapping(String name, int keyCode, Category category) {
        this.name = name;
        this.keyCode = keyCode;
        this.category = category;
        ALL.put(name, this);
    }

    /**
     * Matches every mapping by bare code, where Minecraft's click takes an InputConstants.Key with
     * its own type.
     */
    public static void click(int keyCode) {
        for (KeyMapping k : ALL.values()) {
            if (k.keyCode == keyCode) {
                k.clickCount++;
            }
        }
    }

    public static void set(int keyCode, boolean down) {
        // Also marks the code as held for InputConstants.isKeyDown, which Minecraft's
        // KeyMapping.set does not do.
        InputConstants.setKeyDown(keyCode, down);
        for (KeyMapping k : ALL.values()) {
            if (k.keyCode == keyCode) {
                k.down = down;
            }
        }
    }

    public boolean consumeClick() {
        if (clickCount == 0) {
            return false;
        }
        clickCount--;
        return true;
    }

    public boolean isDown() {
        return down;
    }

    public void setDown(boolean down) {
        this.down = down;
    }

    public String getName() {
        return name;
    }

    public record Category(Identifier id) {
        public static final Category MOVEMENT = register(Identifier.withDefaultNamespace("movement"));
        public static final Category GAMEPLAY = register(Identifier.withDefaultNamespace("gameplay"));

        public static Category register(Identifier id) {
            return new Category(id);
        }
    }
}
