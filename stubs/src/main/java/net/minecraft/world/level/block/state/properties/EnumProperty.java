// Stand-in for Minecraft's EnumProperty: a property over enum constants named by getSerializedName.
package net.minecraft.world.level.block.state.properties;

import java.util.List;
import net.minecraft.util.StringRepresentable;

public final class EnumProperty<E extends Enum<E> & StringRepresentable> extends Property<E> {
    /**
     * Checks nothing, whereas the game throws when two values share a serialized name.
     */
    private EnumProperty(String name, List<E> values) {
        super(name, values);
    }

    public static <E extends Enum<E> & StringRepresentable> EnumProperty<E> create(String name, Class<E> clazz) {
        return new EnumProperty<>(name, List.of(clazz.getEnumConstants()));
    }

    @SafeVarargs
    public static <E extends Enum<E> & StringRepresentable> EnumProperty<E> create(String name, Class<E> clazz, E... values) {
        return new EnumProperty<>(name, List.of(values));
    }

    @Override
    public String getName(E value) {
        return value.getSerializedName();
    }
}
