// Stand-in for Minecraft's StateDefinition: the properties of a block and its default state.
package net.minecraft.world.level.block.state;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Function;
import net.minecraft.world.level.block.state.properties.Property;

public class StateDefinition<O, S> {
    private final Map<String, Property<?>> properties;
    private final S any;

    private StateDefinition(Map<String, Property<?>> properties, S any) {
        this.properties = properties;
        this.any = any;
    }

    public Collection<Property<?>> getProperties() {
        return properties.values();
    }

    public Property<?> getProperty(String name) {
        return properties.get(name);
    }

    public S any() {
        return any;
    }

    public static class Builder<O, S> {
        private final Map<String, Property<?>> properties = new TreeMap<>();

        public Builder(O owner) {
        }

        /**
         * Vanilla validates each property's name and values here; a repeated name simply
         * overwrites.
         */
        public Builder<O, S> add(Property<?>... props) {
            for (Property<?> p : props) {
                properties.put(p.getName(), p);
            }
            return this;
        }

        /**
         * Vanilla builds every state combination; this builds only the default.
         */
        public StateDefinition<O, S> create(Function<Map<Property<?>, Comparable<?>>, S> factory) {
            Map<Property<?>, Comparable<?>> first = new LinkedHashMap<>();
            properties.values().forEach(p -> first.put(p, p.getPossibleValues().get(0)));
            return new StateDefinition<>(properties, factory.apply(first));
        }
    }
}
