/*
 * Keeps a per-thread stack of frames so that code running between begin and end can tag damage to
 * a ragdoll's owner with the body part that hit and the impact's velocity change. A caller opens a
 * frame with either begin overload, names the struck part with selected and records the impact
 * with velocityChange. Damage code then reads contact and collisionDose, or routes the hit through
 * hurtCollision, and end pops the frame. Only the innermost frame is consulted, and its data
 * applies only when the damaged player's UUID equals the frame owner.
 */
package dev.belravia.compat;

import com.mojang.logging.LogUtils;

import dev.belravia.core.CollisionTrauma;
import dev.belravia.core.ContactGeometry;
import dev.belravia.core.RagdollGeometry;

import java.lang.invoke.MethodHandle;
import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.player.Player;

/**
 * Per-thread scope that carries a ragdoll collision's contact region and
 * velocity change through to the damage applied to the owning player.
 */
public final class RagdollContacts {
    /**
     * One begin/end scope. A null owner matches no player, so contact and collisionDose ignore the
     * frame, and parts maps each part UUID to its enum constant name.
     */
    private static final class Frame {
        UUID owner;
        Map<UUID, String> parts = Map.of();
        ContactGeometry.Contact contact;
        double velocityChange;
    }

    /**
     * Stack per thread so nested scopes each see their own frame; created lazily and removed by
     * end once empty.
     */
    private static final ThreadLocal<ArrayDeque<Frame>> ACTIVE =
            ThreadLocal.withInitial(ArrayDeque::new);
    private static MethodHandle id;
    private static MethodHandle owner;
    private static MethodHandle parts;
    /**
     * Set on the first bind call so a failed lookup is logged once and not retried; handles left
     * null disable the reflective paths.
     */
    private static boolean attempted;

    private static void bind() {
        if (attempted) return;
        attempted = true;
        try {
            Class<?> sub = Class.forName("dev.ryanhcode.sable.sublevel.ServerSubLevel");
            id = ExactApiBinding.bind(sub, "getUniqueId", UUID.class, false);
            owner = ExactApiBinding.bind(Class.forName(
                            "dev.leo.sableplayerragdoll.physics.RagdollSessionManager"),
                    "getPlayerId", UUID.class, true, sub);
            parts = ExactApiBinding.bind(Class.forName(
                            "dev.leo.sableplayerragdoll.physics.RagdollAssemblyHelper"),
                    "linkedPartsAsMap", Map.class, true, UUID.class);
        } catch (ReflectiveOperationException | LinkageError e) {
            LogUtils.getLogger().warn(
                    "Model Injuries: ragdoll collision API unavailable", e);
        }
    }

    public static void begin(ServerLevel level, Object root) {
        bind();
        Frame f = new Frame();
        // Pushed before the binding check so every begin still pairs with one end pop even when
        // the handles are missing.
        ACTIVE.get().push(f);
        if (id == null || owner == null || parts == null) return;
        try {
            f.owner = (UUID) owner.invoke(root);
            UUID rootId = (UUID) id.invoke(root);
            Map<?, ?> map = (Map<?, ?>) parts.invoke(rootId);
            HashMap<UUID, String> names = new HashMap<>();
            // Inverts the enum-to-UUID map into UUID to constant name, skipping entries of any
            // other shape, so selected can resolve a sub-level UUID straight to a name.
            map.forEach((key, value) -> {
                if (key instanceof Enum<?> e && value instanceof UUID uuid) {
                    names.put(uuid, e.name());
                }
            });
            f.parts = Map.copyOf(names);
        } catch (VirtualMachineError | ThreadDeath e) {
            throw e;
        } catch (Throwable e) {
            // Leave the frame unowned so no player picks up its data.
            f.owner = null;
        }
    }

    public static void begin(UUID player, Map<UUID, String> bodyParts) {
        Frame f = new Frame();
        f.owner = player;
        f.parts = java.util.Map.copyOf(bodyParts);
        ACTIVE.get().push(f);
    }

    public static void selected(UUID part) {
        Frame f = ACTIVE.get().peek();
        if (f != null) f.contact = RagdollGeometry.contact(f.parts.get(part));
    }

    public static void selected(Object sub) {
        Frame f = ACTIVE.get().peek();
        if (f == null || id == null) return;
        try {
            f.contact = RagdollGeometry.contact(
                    f.parts.get((UUID) id.invoke(sub)));
        } catch (VirtualMachineError | ThreadDeath e) {
            throw e;
        } catch (Throwable e) {
            f.contact = null;
        }
    }

    public static ContactGeometry.Contact contact(Player p, DamageSource source) {
        Frame f = ACTIVE.get().peek();
        // Returns the stored region only for fly-into-wall damage to the frame's owner; any other
        // damage type, another player or an empty stack yields null.
        return f != null && p.getUUID().equals(f.owner)
                && source.is(DamageTypes.FLY_INTO_WALL)
                ? f.contact : null;
    }

    /** Records the collision's velocity change; negative or non-finite values count as zero. */
    public static void velocityChange(double amount) {
        Frame f = ACTIVE.get().peek();
        if (f != null) {
            // For example -2 and NaN both store 0, while 4.5 is kept as is.
            f.velocityChange = Double.isFinite(amount) ? Math.max(0, amount) : 0;
        }
    }

    /** Takes the larger of the native dose and the dose from the recorded velocity change. */
    public static float collisionDose(Player p, float nativeDose) {
        Frame f = ACTIVE.get().peek();
        return f != null && p.getUUID().equals(f.owner)
                ? Math.max(nativeDose,
                        CollisionTrauma.dose(f.velocityChange))
                : nativeDose;
    }

    /**
     * Clears the invulnerability timer for the call so repeated collision hits
     * reach damage, then keeps the larger of the old and new timer.
     */
    public static boolean hurtCollision(ServerPlayer p, DamageSource source,
            float amount, Hurt original) {
        int previous = p.invulnerableTime;
        p.invulnerableTime = 0;
        try {
            return original.apply(p, source, collisionDose(p, amount));
        } finally {
            // If the timer was 10 and the hit sets it to 20, 20 stays; if the hit leaves it at 0,
            // the old 10 is restored.
            p.invulnerableTime = Math.max(previous, p.invulnerableTime);
        }
    }

    @FunctionalInterface
    public interface Hurt {
        boolean apply(ServerPlayer player, DamageSource source, float amount);
    }

    public static void end() {
        ArrayDeque<Frame> frames = ACTIVE.get();
        if (!frames.isEmpty()) frames.pop();
        // Dropping the thread-local once the stack is empty stops the thread holding an empty
        // deque; an end without a matching begin changes nothing.
        if (frames.isEmpty()) ACTIVE.remove();
    }

    private RagdollContacts() {}
}
