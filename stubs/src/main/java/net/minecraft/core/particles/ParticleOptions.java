// Stand-in for Minecraft's ParticleOptions: what a particle spawn describes (visual only, ignored).
package net.minecraft.core.particles;

public interface ParticleOptions {
}
