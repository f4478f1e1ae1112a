/*
 * Forces two ragdoll session manager checks to answer false while the collapse logic reports the
 * ragdoll root as locked. Both checks are left to their own logic otherwise. Both hooks run at
 * HEAD, so a forced answer skips the original body entirely.
 */
package dev.belravia.mixin;

import dev.belravia.compat.RagdollCollapse;

import net.minecraft.server.level.ServerLevel;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Coerce;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Keeps a locked ragdoll from being manually dismounted or expiring.
 */
@Pseudo
@Mixin(
        targets = "dev.leo.sableplayerragdoll.physics.RagdollSessionManager",
        remap = false)
public abstract class RagdollReleaseMixin {

    @Inject(
            method = "canManualDismount",
            at = @At("HEAD"),
            cancellable = true)
    private static void belraVia$manual(ServerLevel level, @Coerce Object root,
                                             CallbackInfoReturnable<Boolean> ci) {
        // setReturnValue also cancels the call, so a locked root never reaches the original
        // dismount logic.
        if (RagdollCollapse.locked(level, root)) ci.setReturnValue(false);
    }

    @Inject(
            method = "shouldExpire",
            at = @At("HEAD"),
            cancellable = true)
    private static void belraVia$expiry(ServerLevel level, @Coerce Object physics,
                                             @Coerce Object root, CallbackInfoReturnable<Boolean> ci) {
        // The physics argument is not consulted. Only the level and root decide the lock, matching
        // the manual dismount check above.
        if (RagdollCollapse.locked(level, root)) ci.setReturnValue(false);
    }
}
