/*
 * begin and end must be called in pairs around each hurt call, and end throws if no frame is open.
 * observe and response act only on the innermost frame. They do so only when that frame holds the
 * very same player and damage source objects, since the check is by reference. A slot with no
 * observation, or no matching frame, reads back as INTERNAL depth with zero.
 */
package dev.belravia.compat;

import dev.belravia.core.ArmorResponse;
import dev.belravia.core.InjuryState;
import dev.belravia.core.TissueDepth;

import java.util.ArrayDeque;
import java.util.EnumMap;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;

/**
 * Thread-local stack of frames, one per hurt call, that sums the armour values
 * observed before and after each equipment slot is hit. The top frame is read
 * back as an ArmorResponse for the same player and damage source.
 */
public final class ArmorImpacts {
    public static final class Frame {
        final Player player;
        final DamageSource source;
        /**
         * For each slot, index 0 sums the before values and index 1 sums the after values. Several
         * hits on one slot within a frame add together.
         */
        final EnumMap<EquipmentSlot, float[]> slots = new EnumMap<>(EquipmentSlot.class);

        Frame(Player player, DamageSource source) {
            this.player = player;
            this.source = source;
        }
    }

    private static final ThreadLocal<ArrayDeque<Frame>> FRAMES = ThreadLocal.withInitial(ArrayDeque::new);

    public static void begin(Player player, DamageSource source) {
        FRAMES.get().push(new Frame(player, source));
    }

    public static void end() {
        ArrayDeque<Frame> frames = FRAMES.get();
        frames.pop();
        // Dropping the empty deque frees the thread-local once the outermost call has ended.
        if (frames.isEmpty()) FRAMES.remove();
    }

    public static void observe(Player player, DamageSource source, EquipmentSlot slot,
                               float before, float after) {
        ArrayDeque<Frame> frames = FRAMES.get();
        if (frames.isEmpty()) return;
        Frame frame = frames.peek();
        // Reports for another player or source are ignored, as are NaN and infinite values.
        if (frame.player != player || frame.source != source || !Float.isFinite(before) || !Float.isFinite(after)) return;
        float[] values = frame.slots.computeIfAbsent(slot, ignored -> new float[2]);
        // Negative values are clamped to zero before summing. For example, before -2 and after 3
        // add 0 and 3.
        values[0] += Math.max(0f, before);
        values[1] += Math.max(0f, after);
    }

    public static ArmorResponse response(Player player, DamageSource source, EquipmentSlot slot,
                                         InjuryState.Kind best) {
        ArrayDeque<Frame> frames = FRAMES.get();
        // The caller's best kind is kept in every fallback answer; only the depth and amount
        // default.
        if (frames.isEmpty()) return new ArmorResponse(best, TissueDepth.INTERNAL, 0f);
        Frame frame = frames.peek();
        if (frame.player != player || frame.source != source) return new ArmorResponse(best, TissueDepth.INTERNAL, 0f);
        float[] values = frame.slots.get(slot);
        if (values == null) return new ArmorResponse(best, TissueDepth.INTERNAL, 0f);
        return ArmorResponse.from(best, values[0], values[1]);
    }

    private ArmorImpacts() {}
}
