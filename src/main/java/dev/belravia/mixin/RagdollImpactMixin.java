/*
 * Wraps the ragdoll session manager's impact pass so the ragdoll contacts tracker sees its steps.
 * A frame is opened around applyImpactDamage. The sampled body part and its velocity change are
 * reported as they are produced, and the final hurt call is handed to the tracker. While
 * injury-only damage is on, the settings reads inside that pass are overridden to force damage on,
 * a fixed threshold, a neutral multiplier and an unreachable cap. When it is off, every wrapped
 * call returns the original value.
 */
package dev.belravia.mixin;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import dev.belravia.InjuryOnlyDamage;
import dev.belravia.compat.RagdollContacts;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Coerce;

@Pseudo
@Mixin(
        targets = "dev.leo.sableplayerragdoll.physics.RagdollSessionManager",
        remap = false)
public abstract class RagdollImpactMixin {

    /**
     * Brackets the whole impact pass. begin receives the level and root before the original runs,
     * and end sits in finally so the frame is closed even when the original throws.
     */
    @WrapMethod(method = "applyImpactDamage")
    private static void belraVia$frame(
            ServerLevel level, @Coerce Object physics, @Coerce Object container,
            @Coerce Object root, Operation<Void> original) {
        RagdollContacts.begin(level, root);
        try {
            original.call(level, physics, container, root);
        } finally {
            RagdollContacts.end();
        }
    }

    /** Records which body part the impact sample was taken from. */
    @WrapOperation(method = "sampleLargestLinkedVelocityDelta",
            at = @At(value = "INVOKE", target = "Ldev/leo/sableplayerragdoll/physics/RagdollSessionManager;worldImpactPosition(Lnet/minecraft/server/level/ServerLevel;Ldev/ryanhcode/sable/sublevel/ServerSubLevel;)Lnet/minecraft/world/phys/Vec3;"))
    private static Vec3 belraVia$selected(ServerLevel level, @Coerce Object part,
            Operation<Vec3> original) {
        // The position is computed first and returned unchanged. The part is recorded only after
        // that call returns, so a throw inside it records no selection.
        Vec3 position = original.call(level, part);
        RagdollContacts.selected(part);
        return position;
    }

    /** Records the velocity change (Δv) of the impact sample. */
    @WrapOperation(method = "applyImpactDamage",
            at = @At(value = "INVOKE", target = "Ldev/leo/sableplayerragdoll/physics/RagdollSessionManager$ImpactSample;delta()D"))
    private static double belraVia$measure(@Coerce Object sample, Operation<Double> original) {
        // Δv is reported as-is and returned unchanged, so the caller's own comparison still sees
        // the real value.
        double delta = original.call(sample);
        RagdollContacts.velocityChange(delta);
        return delta;
    }

    /** Impact damage is always on while injury-only damage is enabled. */
    @WrapOperation(method = "applyImpactDamage",
            at = @At(value = "INVOKE", target = "Ldev/leo/sableplayerragdoll/config/RagdollSettings;impactDamageEnabled()Z"))
    private static boolean belraVia$enable(Operation<Boolean> original) {
        // The || short-circuits, so with injury-only damage on the configured setting is never
        // read.
        return InjuryOnlyDamage.enabled() || original.call();
    }

    /** Fixed Δv threshold while injury-only damage is enabled. */
    @WrapOperation(method = "applyImpactDamage",
            at = @At(value = "INVOKE", target = "Ldev/leo/sableplayerragdoll/config/RagdollSettings;impactDamageThreshold()D"))
    private static double belraVia$threshold(Operation<Double> original) {
        // With injury-only damage on, the configured threshold is ignored and 5.0 is returned.
        // When it is off, the configured value passes through.
        return InjuryOnlyDamage.enabled() ? 5.0 : original.call();
    }

    /** No damage scaling while injury-only damage is enabled. */
    @WrapOperation(method = "applyImpactDamage",
            at = @At(value = "INVOKE", target = "Ldev/leo/sableplayerragdoll/config/RagdollSettings;impactDamageMultiplier()D"))
    private static double belraVia$multiplier(Operation<Double> original) {
        // 1.0 is the neutral factor, so the configured multiplier has no effect.
        return InjuryOnlyDamage.enabled() ? 1.0 : original.call();
    }

    /** No damage cap while injury-only damage is enabled. */
    @WrapOperation(method = "applyImpactDamage",
            at = @At(value = "INVOKE", target = "Ldev/leo/sableplayerragdoll/config/RagdollSettings;impactDamageMax()D"))
    private static double belraVia$cap(Operation<Double> original) {
        // Positive infinity exceeds every finite amount, so no damage value can reach the cap.
        return InjuryOnlyDamage.enabled() ? Double.POSITIVE_INFINITY : original.call();
    }

    /** Routes the impact hurt through the ragdoll contacts while injury-only damage is enabled. */
    @WrapOperation(method = "applyImpactDamage",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/server/level/ServerPlayer;hurt(Lnet/minecraft/world/damagesource/DamageSource;F)Z"))
    private static boolean belraVia$collision(ServerPlayer p, DamageSource source,
            float amount, Operation<Boolean> original) {
        // With injury-only damage off, the hurt goes straight to the original call and the tracker
        // is not involved.
        if (!InjuryOnlyDamage.enabled()) return original.call(p, source, amount);
        // Otherwise the tracker decides, and its result is returned. It gets the original call as
        // a callback taking target, source and amount, so any hurt it lands goes through vanilla
        // hurt with the arguments it passes.
        return RagdollContacts.hurtCollision(
                        p,
                        source,
                        amount,
                (target, damage, load) -> original.call(target, damage, load));
    }
}
