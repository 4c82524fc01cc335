// Stand-in for Minecraft's BlockDisplayContext: how a block model is displayed.
package net.minecraft.client.renderer.block.model;

public final class BlockDisplayContext {
    public static BlockDisplayContext create() {
        return new BlockDisplayContext();
    }
}
