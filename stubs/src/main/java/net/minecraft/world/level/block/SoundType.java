// Stand-in for Minecraft's SoundType: a block's sound group (no audio in the stand-in).
package net.minecraft.world.level.block;

public final class SoundType {
    public static final SoundType STONE = new SoundType();
    public static final SoundType WOOD = new SoundType();
    public static final SoundType GLASS = new SoundType();
    public static final SoundType GRASS = new SoundType();
    public static final SoundType AMETHYST = new SoundType();
}
