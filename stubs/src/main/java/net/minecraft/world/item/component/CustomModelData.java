// Stand-in for Minecraft's CustomModelData: lists of values an item model can read.
package net.minecraft.world.item.component;

import java.util.List;

public record CustomModelData(List<Float> floats, List<Boolean> flags, List<String> strings, List<Integer> colors) {
    public Float getFloat(int index) {
        return index >= 0 && index < floats.size() ? floats.get(index) : null;
    }
}
