// Stand-in for Minecraft's TagValueOutput: writes saved data into a plain map tree.
package net.minecraft.world.level.storage;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class TagValueOutput implements ValueOutput {
    private final Map<String, Object> map;

    private TagValueOutput(Map<String, Object> map) {
        this.map = map;
    }

    public static TagValueOutput createWithoutContext() {
        return new TagValueOutput(new LinkedHashMap<>());
    }

    public Map<String, Object> result() {
        return map;
    }

    @Override
    public void putInt(String key, int value) {
        map.put(key, value);
    }

    @Override
    public void putString(String key, String value) {
        map.put(key, value);
    }

    @Override
    public void putBoolean(String key, boolean value) {
        map.put(key, value);
    }

    @Override
    public void store(String key, Object value) {
        // Keeps the raw object, whereas the game's store takes a codec and saves the encoded tag.
        map.put(key, value);
    }

    @Override
    public ValueOutput child(String key) {
        TagValueOutput child = createWithoutContext();
        map.put(key, child.map);
        return child;
    }

    @Override
    public ValueOutputList childrenList(String key) {
        List<Map<String, Object>> list = new ArrayList<>();
        map.put(key, list);
        return () -> {
            TagValueOutput child = createWithoutContext();
            list.add(child.map);
            return child;
        };
    }
}
