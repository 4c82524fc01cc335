// Stand-in for Minecraft's SoundEvents: the sounds the mod plays.
package net.minecraft.sounds;

import net.minecraft.resources.Identifier;

public final class SoundEvents {
    public static final SoundEvent AMETHYST_BLOCK_CHIME = of("block.amethyst_block.chime");
    public static final SoundEvent AMETHYST_CLUSTER_HIT = of("block.amethyst_cluster.hit");
    public static final SoundEvent BEACON_ACTIVATE = of("block.beacon.activate");
    public static final SoundEvent CAMPFIRE_CRACKLE = of("block.campfire.crackle");
    public static final SoundEvent EXPERIENCE_ORB_PICKUP = of("entity.experience_orb.pickup");
    public static final SoundEvent PLAYER_LEVELUP = of("entity.player.levelup");
    public static final SoundEvent STONE_BREAK = of("block.stone.break");
    public static final SoundEvent STONE_PLACE = of("block.stone.place");

    /**
     * Builds an unregistered event; Minecraft registers each sound event in its sound registry.
     */
    private static SoundEvent of(String name) {
        return new SoundEvent(Identifier.withDefaultNamespace(name));
    }
}
