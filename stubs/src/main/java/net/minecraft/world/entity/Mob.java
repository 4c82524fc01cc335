// Stand-in for Minecraft's Mob: a living, AI-driven entity.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public abstract class Mob extends Entity {
    protected Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
    }

    public boolean requiresCustomPersistence() {
        return false;
    }
}
