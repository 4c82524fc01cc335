// Stand-in for Minecraft's TagValueInput: reads saved data from a plain map tree.
package net.minecraft.world.level.storage;

import java.util.List;
import java.util.Map;
import java.util.Optional;

@SuppressWarnings("unchecked")
public final class TagValueInput implements ValueInput {
    private final Map<String, Object> map;

    private TagValueInput(Map<String, Object> map) {
        this.map = map;
    }

    public static ValueInput create(Map<String, Object> map) {
        return new TagValueInput(map);
    }

    @Override
    public int getIntOr(String key, int fallback) {
        // Only an Integer counts, whereas the game's reader also converts other numeric tags to
        // int.
        return map.get(key) instanceof Integer i ? i : fallback;
    }

    @Override
    public String getStringOr(String key, String fallback) {
        return map.get(key) instanceof String s ? s : fallback;
    }

    @Override
    public boolean getBooleanOr(String key, boolean fallback) {
        return map.get(key) instanceof Boolean b ? b : fallback;
    }

    @Override
    public Optional<Object> read(String key) {
        return Optional.ofNullable(map.get(key));
    }

    @Override
    public Optional<ValueInput> child(String key) {
        return map.get(key) instanceof Map<?, ?> m ? Optional.of(create((Map<String, Object>) m)) : Optional.empty();
    }

    @Override
    public ValueInputList childrenListOrEmpty(String key) {
        List<Map<String, Object>> list = map.get(key) instanceof List<?> l ? (List<Map<String, Object>>) l : List.of();
        return () -> list.stream().map(TagValueInput::create).iterator();
    }
}
