// Plain stand-in for Minecraft 1.21.1: only what model_injuries calls.
package net.minecraft.core;

import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/** Entries by id in registration order; the host registers them (built-in content, data files, mods). */
public class Registry<T> implements HolderOwner<T>, Iterable<T> {
    private final Map<ResourceLocation, Holder.Reference<T>> byLocation = new LinkedHashMap<>();
    private final Map<T, Holder.Reference<T>> byValue = new IdentityHashMap<>();

    /**
     * Only a duplicate id is refused here; Minecraft's registries also throw on registration once
     * frozen after loading, which this stub never does.
     */
    public Holder.Reference<T> register(ResourceKey<T> key, T value) {
        if (byLocation.containsKey(key.location())) throw new IllegalStateException("Duplicate registration " + key);
        Holder.Reference<T> holder = new Holder.Reference<>(this, key, value);
        byLocation.put(key.location(), holder);
        byValue.put(value, holder);
        return holder;
    }

    public T get(ResourceLocation id) {
        Holder.Reference<T> holder = byLocation.get(id);
        return holder == null ? null : holder.value();
    }

    public ResourceLocation getKey(T value) {
        Holder.Reference<T> holder = byValue.get(value);
        return holder == null ? null : holder.key().location();
    }

    public boolean containsKey(ResourceLocation id) {
        return byLocation.containsKey(id);
    }

    public Optional<Holder.Reference<T>> getHolder(ResourceLocation id) {
        return Optional.ofNullable(byLocation.get(id));
    }

    public Holder.Reference<T> getHolderOrThrow(ResourceKey<T> key) {
        Holder.Reference<T> holder = byLocation.get(key.location());
        if (holder == null) throw new IllegalStateException("Missing key in registry: " + key);
        return holder;
    }

    @Override public Iterator<T> iterator() {
        return byLocation.values().stream().map(Holder.Reference::value).toList().iterator();
    }
}
