// Plain stand-in for Minecraft 1.21.1: only what model_injuries calls.
package net.minecraft.core;

import java.util.Optional;
import java.util.function.Predicate;
import java.util.stream.Stream;

import com.mojang.datafixers.util.Either;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

public interface Holder<T> {
    T value();

    boolean isBound();

    boolean is(ResourceLocation id);

    boolean is(ResourceKey<T> key);

    boolean is(Predicate<ResourceKey<T>> test);

    boolean is(TagKey<T> tag);

    boolean is(Holder<T> holder);

    Stream<TagKey<T>> tags();

    Either<ResourceKey<T>, T> unwrap();

    Optional<ResourceKey<T>> unwrapKey();

    Kind kind();

    boolean canSerializeIn(HolderOwner<T> owner);

    enum Kind { REFERENCE, DIRECT }

    /** A value with no registry entry behind it. */
    record Direct<T>(T value) implements Holder<T> {
        @Override public boolean isBound() { return true; }
        @Override public boolean is(ResourceLocation id) { return false; }
        @Override public boolean is(ResourceKey<T> key) { return false; }
        @Override public boolean is(Predicate<ResourceKey<T>> test) { return false; }
        /**
         * Can be true in this stub; the game's direct holders belong to no tag and always answer
         * false.
         */
        @Override public boolean is(TagKey<T> tag) { return tag.contains(value); }
        @Override public boolean is(Holder<T> holder) { return value == holder.value(); }
        /**
         * The game likewise gives a direct holder an empty tag stream.
         */
        @Override public Stream<TagKey<T>> tags() { return TagKey.tagsOf(value); }
        @Override public Either<ResourceKey<T>, T> unwrap() { return Either.right(value); }
        @Override public Optional<ResourceKey<T>> unwrapKey() { return Optional.empty(); }
        @Override public Kind kind() { return Kind.DIRECT; }
        @Override public boolean canSerializeIn(HolderOwner<T> owner) { return true; }
    }

    /** A registry entry: its key, the value bound to it, and the registry that owns it. */
    class Reference<T> implements Holder<T> {
        private final HolderOwner<T> owner;
        private final ResourceKey<T> key;
        private T value;

        public Reference(HolderOwner<T> owner, ResourceKey<T> key, T value) {
            this.owner = owner;
            this.key = key;
            this.value = value;
        }

        public ResourceKey<T> key() { return key; }

        @Override public T value() {
            if (value == null) throw new IllegalStateException("Trying to access unbound value '" + key + "' from registry");
            return value;
        }

        @Override public boolean isBound() { return value != null; }
        @Override public boolean is(ResourceLocation id) { return key.location().equals(id); }
        @Override public boolean is(ResourceKey<T> other) { return key == other; }
        @Override public boolean is(Predicate<ResourceKey<T>> test) { return test.test(key); }
        /**
         * Here membership is asked of TagKey.contains, not of a tag set that the registry binds to
         * the reference as in the game.
         */
        @Override public boolean is(TagKey<T> tag) { return isBound() && tag.contains(value); }
        @Override public boolean is(Holder<T> holder) { return holder.is(key); }
        @Override public Stream<TagKey<T>> tags() { return isBound() ? TagKey.tagsOf(value) : Stream.empty(); }
        @Override public Either<ResourceKey<T>, T> unwrap() { return Either.left(key); }
        @Override public Optional<ResourceKey<T>> unwrapKey() { return Optional.of(key); }
        @Override public Kind kind() { return Kind.REFERENCE; }
        @Override public boolean canSerializeIn(HolderOwner<T> other) { return owner == other; }
        @Override public String toString() { return "Reference{" + key + "=" + value + "}"; }
    }
}
