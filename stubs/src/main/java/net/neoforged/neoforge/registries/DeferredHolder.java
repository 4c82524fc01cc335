// Stand-in for NeoForge's DeferredHolder: a registry entry bound once its RegisterEvent has run.
package net.neoforged.neoforge.registries;

import java.util.function.Supplier;
import net.minecraft.core.Holder;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public class DeferredHolder<R, T extends R> implements Holder<R>, Supplier<T> {
    private final ResourceKey<R> key;
    private R value;

    protected DeferredHolder(ResourceKey<R> key) {
        this.key = key;
    }

    void bind(R bound) {
        value = bound;
    }

    @SuppressWarnings("unchecked")
    @Override
    public T get() {
        // This stub never looks the value up in the registry, unlike NeoForge's holder: only bind
        // fills it, and an unbound holder throws here.
        if (value == null) {
            throw new IllegalStateException("Registry object not present: " + key.identifier());
        }
        return (T) value;
    }

    @Override
    public R value() {
        return get();
    }

    @Override
    public boolean is(ResourceKey<R> other) {
        return key.equals(other);
    }

    @Override
    public boolean is(Identifier id) {
        return key.identifier().equals(id);
    }

    public Identifier getId() {
        return key.identifier();
    }
}
