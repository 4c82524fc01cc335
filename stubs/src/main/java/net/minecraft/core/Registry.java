// Stand-in for Minecraft's Registry: id <-> value tables with numeric ids in registration order.
package net.minecraft.core;

import java.util.*;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public class Registry<T> implements Iterable<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final List<T> byId = new ArrayList<>();
    private final Map<Identifier, Holder.Reference<T>> byKey = new LinkedHashMap<>();
    private final Map<T, Holder.Reference<T>> byValue = new IdentityHashMap<>();

    public Registry(ResourceKey<? extends Registry<T>> key) {
        this.key = key;
    }

    /**
     * Minecraft's registry rejects a repeated id or value and can be frozen. This one accepts
     * both: a repeated id replaces the lookup entry but adds another numeric id.
     */
    public <V extends T> V register(Identifier id, V value) {
        Holder.Reference<T> holder = new Holder.Reference<>(ResourceKey.create(key, id), value);
        byId.add(value);
        byKey.put(id, holder);
        byValue.put(value, holder);
        return value;
    }

    public T getValue(Identifier id) {
        Holder.Reference<T> h = byKey.get(id);
        return h == null ? null : h.value();
    }

    public Identifier getKey(T value) {
        Holder.Reference<T> h = byValue.get(value);
        return h == null ? null : h.key().identifier();
    }

    public int getId(T value) {
        return byId.indexOf(value);
    }

    public T byId(int id) {
        return id >= 0 && id < byId.size() ? byId.get(id) : null;
    }

    public Optional<Holder.Reference<T>> get(ResourceKey<T> k) {
        return Optional.ofNullable(byKey.get(k.identifier()));
    }

    public Holder<T> wrapAsHolder(T value) {
        Holder.Reference<T> h = byValue.get(value);
        return h != null ? h : new Holder.Reference<>(null, value);
    }

    public ResourceKey<? extends Registry<T>> key() {
        return key;
    }

    public Set<Identifier> keySet() {
        return Collections.unmodifiableSet(byKey.keySet());
    }

    @Override
    public Iterator<T> iterator() {
        return Collections.unmodifiableList(byId).iterator();
    }
}
