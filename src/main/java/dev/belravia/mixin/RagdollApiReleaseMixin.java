/*
 * Mixin into the ragdoll API's active session that skips the session's release method whenever the
 * collapse logic reports the session's own player as locked; unlocked players release as usual.
 */
package dev.belravia.mixin;

import dev.belravia.compat.RagdollCollapse;

import net.minecraft.server.level.ServerPlayer;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Cancels a ragdoll session release through the API while the player is locked in a collapse. */
@Pseudo
@Mixin(targets = "dev.leo.sableplayerragdoll.api.RagdollAPI$ActiveRagdollSession", remap = false)
public abstract class RagdollApiReleaseMixin {
    /**
     * Shadowed session field, so the lock check uses the player this session belongs to. With
     * remap off, the name must match the target class exactly.
     */
    @Shadow @Final private ServerPlayer player;

    @Inject(method = "release", at = @At("HEAD"), cancellable = true)
    private void belraVia$release(CallbackInfo ci) {
        if (RagdollCollapse.locked(player)) {
            // Cancelling at HEAD skips the whole release body, so the session stays active.
            ci.cancel();
        }
    }
}
