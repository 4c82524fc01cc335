// Stand-in for Minecraft's InsideBlockEffectApplier: what a block an entity stands in may apply to it. The stand-in applies no effects.
package net.minecraft.world.entity;

public interface InsideBlockEffectApplier {
    InsideBlockEffectApplier NOOP = new InsideBlockEffectApplier() {
    };
}
