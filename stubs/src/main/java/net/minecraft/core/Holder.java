// Stand-in for Minecraft's Holder: a reference to a (usually registered) value.
package net.minecraft.core;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public interface Holder<T> {
    T value();

    boolean is(ResourceKey<T> key);

    boolean is(Identifier id);

    /**
     * Also stands in for Minecraft's Holder.Direct, where a null key marks an unregistered value.
     */
    class Reference<T> implements Holder<T> {
        private final ResourceKey<T> key;
        private final T value;

        public Reference(ResourceKey<T> key, T value) {
            this.key = key;
            this.value = value;
        }

        public ResourceKey<T> key() {
            return key;
        }

        @Override
        public T value() {
            return value;
        }

        @Override
        public boolean is(ResourceKey<T> k) {
            return k.equals(key);
        }

        @Override
        public boolean is(Identifier id) {
            return key != null && key.identifier().equals(id);
        }

        @Override
        public String toString() {
            return key == null ? "Direct{" + value + "}" : key.identifier().toString();
        }
    }
}
