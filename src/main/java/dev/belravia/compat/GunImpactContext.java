/*
 * Holds a per-thread stack of gun hit frames so damage code can read a hit power for the entity on
 * top. For any other entity, or an empty stack, it returns the given fallback. Each begin needs a
 * matching end.
 */
package dev.belravia.compat;

import java.util.ArrayDeque;

import net.minecraft.world.entity.Entity;

public final class GunImpactContext {
    private record Frame(Entity target, float power) {}
    private static final ThreadLocal<ArrayDeque<Frame>> ACTIVE =
            ThreadLocal.withInitial(ArrayDeque::new);

    public static void begin(Entity target, float nativeDamage, float armorIgnore) {
        float modifier = Float.isFinite(armorIgnore)
                ? Math.max(0f, Math.min(1f, armorIgnore)) : 0f;
        // Example: damage 10 with armorIgnore 0.4 gives 12. A non-finite armorIgnore counts as 0,
        // and values above 1 count as 1.
        ACTIVE.get().push(new Frame(target, Math.max(0f, nativeDamage) * (1f + modifier * 0.5f)));
    }

    public static float power(Entity target, float fallback) {
        Frame frame = ACTIVE.get().peek();
        return frame != null && frame.target == target ? frame.power : fallback;
    }

    public static void end() {
        ArrayDeque<Frame> stack = ACTIVE.get();
        if (!stack.isEmpty()) stack.pop();
        if (stack.isEmpty()) ACTIVE.remove();
    }

    private GunImpactContext() {}
}
