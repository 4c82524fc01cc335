// Stand-in for Minecraft's ParticleType: a kind of particle (visual only).
package net.minecraft.core.particles;

public class ParticleType<T extends ParticleOptions> {
}
