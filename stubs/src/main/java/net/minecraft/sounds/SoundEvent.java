// Stand-in for Minecraft's SoundEvent: a named sound (no audio in the stand-in).
package net.minecraft.sounds;

import net.minecraft.resources.Identifier;

public record SoundEvent(Identifier location) {
}
