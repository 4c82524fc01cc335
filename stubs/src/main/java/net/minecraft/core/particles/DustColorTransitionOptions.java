// Stand-in for Minecraft's DustColorTransitionOptions: dust fading between two colours.
package net.minecraft.core.particles;

public record DustColorTransitionOptions(int fromColor, int toColor, float scale) implements ParticleOptions {
}
