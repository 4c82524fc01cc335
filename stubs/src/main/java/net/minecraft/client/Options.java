// Stand-in for Minecraft's Options: the vanilla key mappings the mod reads.
package net.minecraft.client;

public class Options {
    public final KeyMapping keyUse = new KeyMapping("key.use", KeyMapping.MOUSE_RIGHT, KeyMapping.Category.GAMEPLAY);
    public final KeyMapping keyShift = new KeyMapping("key.sneak", KeyMapping.LEFT_SHIFT, KeyMapping.Category.MOVEMENT);
}
