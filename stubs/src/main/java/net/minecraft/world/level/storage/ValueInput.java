// Stand-in for Minecraft's ValueInput: a reader for saved block entity / item data.
package net.minecraft.world.level.storage;

import java.util.Optional;

public interface ValueInput {
    int getIntOr(String key, int fallback);

    String getStringOr(String key, String fallback);

    boolean getBooleanOr(String key, boolean fallback);

    Optional<Object> read(String key);

    Optional<ValueInput> child(String key);

    ValueInputList childrenListOrEmpty(String key);

    interface ValueInputList extends Iterable<ValueInput> {
    }
}
