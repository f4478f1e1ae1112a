/*
 * Keeps a per-thread stack of damage contexts that callers push before dealing damage and pop
 * afterwards. Injury handling can then learn a hit's kind of harm, the gas that caused it, or
 * where a blast came from. Every begin needs a matching end on the same thread. Lookups match only
 * the newest context, and only for the same entity and the same DamageSource object. For blast and
 * burn contexts it can hand out a copy of the source that also reports the explosion or fire tag.
 */
package dev.belravia.compat;

import com.mojang.datafixers.util.Either;

import dev.belravia.core.GasProfile;
import dev.belravia.core.InjuryState;

import java.util.ArrayDeque;
import java.util.Optional;
import java.util.function.Predicate;
import java.util.stream.Stream;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderOwner;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public final class ExternalDamageContext {
    private record Entry(Entity target, DamageSource source, InjuryState.Kind kind,
                         GasProfile gas, Vec3 origin) {}

    /**
     * A stack rather than one slot lets a nested damage call push its own context without losing
     * the outer one.
     */
    private static final ThreadLocal<ArrayDeque<Entry>> ACTIVE =
            ThreadLocal.withInitial(ArrayDeque::new);

    public static void begin(Entity target, DamageSource source, InjuryState.Kind kind,
                             GasProfile gas) {
        ACTIVE.get().push(new Entry(target, source, kind, gas, null));
    }

    public static void beginBlast(Entity target, DamageSource source, Vec3 origin) {
        ACTIVE.get().push(new Entry(target, source, InjuryState.Kind.BLAST, null, origin));
    }

    public static Vec3 blastOrigin(Entity target, DamageSource source) {
        Entry entry = get(target, source);
        return entry == null ? null : entry.origin;
    }

    public static void end() {
        ArrayDeque<Entry> stack = ACTIVE.get();
        if (!stack.isEmpty()) stack.pop();
        // Removing the empty deque leaves nothing attached to the thread between hits.
        if (stack.isEmpty()) ACTIVE.remove();
    }

    private static Entry get(Entity target, DamageSource source) {
        Entry entry = ACTIVE.get().peek();
        // Identity comparison: an equal but distinct DamageSource does not match, and outer
        // contexts are never consulted.
        return entry != null && entry.target == target && entry.source == source ? entry : null;
    }

    public static InjuryState.Kind kind(Entity target, DamageSource source) {
        Entry entry = get(target, source);
        return entry == null ? null : entry.kind;
    }

    public static GasProfile gas(Entity target, DamageSource source) {
        Entry entry = get(target, source);
        return entry == null ? null : entry.gas;
    }

    public static DamageSource protectionSource(Entity target, DamageSource source) {
        InjuryState.Kind kind = kind(target, source);
        // Any kind other than BLAST or BURN returns the source unchanged, including when there is
        // no context at all.
        if (kind != InjuryState.Kind.BLAST && kind != InjuryState.Kind.BURN) return source;
        TagKey<DamageType> tag = kind == InjuryState.Kind.BLAST
                ? DamageTypeTags.IS_EXPLOSION : DamageTypeTags.IS_FIRE;
        // Example: a BURN context yields a source whose is(IS_FIRE) is true even when its damage
        // type lacks that tag. The original source is checked first, so all of its own tags still
        // hold.
        return new DamageSource(new ClassifiedHolder(source.typeHolder(), tag),
                source.getDirectEntity(), source.getEntity(), source.getSourcePosition()) {
            @Override
            public boolean is(TagKey<DamageType> candidate) {
                return source.is(candidate) || super.is(candidate);
            }
        };
    }

    /**
     * Answers every query from the wrapped holder, except that the tag query and the tag stream
     * also include the one extra tag.
     */
    private record ClassifiedHolder(Holder<DamageType> delegate, TagKey<DamageType> extra)
            implements Holder<DamageType> {
        @Override public DamageType value() { return delegate.value(); }
        @Override public boolean isBound() { return delegate.isBound(); }
        @Override public boolean is(ResourceLocation id) { return delegate.is(id); }
        @Override public boolean is(ResourceKey<DamageType> key) { return delegate.is(key); }
        @Override public boolean is(Predicate<ResourceKey<DamageType>> test) {
            return delegate.is(test);
        }
        @Override public boolean is(TagKey<DamageType> tag) {
            return extra.equals(tag) || delegate.is(tag);
        }
        @Override public boolean is(Holder<DamageType> holder) { return delegate.is(holder); }
        @Override public Stream<TagKey<DamageType>> tags() {
            // distinct keeps the extra tag from appearing twice when the wrapped type already
            // carries it.
            return Stream.concat(delegate.tags(), Stream.of(extra)).distinct();
        }
        @Override public Either<ResourceKey<DamageType>, DamageType> unwrap() {
            return delegate.unwrap();
        }
        @Override public Optional<ResourceKey<DamageType>> unwrapKey() {
            return delegate.unwrapKey();
        }
        @Override public Holder.Kind kind() { return delegate.kind(); }
        @Override public boolean canSerializeIn(HolderOwner<DamageType> owner) {
            return delegate.canSerializeIn(owner);
        }
    }

    private ExternalDamageContext() {}
}
