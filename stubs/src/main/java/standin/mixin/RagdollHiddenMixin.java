// Host stand-in: what Sable Player Ragdoll changes in the game (dev.leo.sableplayerragdoll), applied by the host's agent.
package standin.mixin;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import dev.leo.sableplayerragdoll.api.RagdollAPI;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;

/** While a player lies in a ragdoll, its own entity cannot be picked or struck: its body's part blocks stand in for it. */
@Mixin(LivingEntity.class)
public abstract class RagdollHiddenMixin {
    @Inject(method = "isPickable", at = @At("HEAD"), cancellable = true)
    private void standin$ragdolled(CallbackInfoReturnable<Boolean> result) {
        if ((Object) this instanceof ServerPlayer player && RagdollAPI.isRagdolled(player)) result.setReturnValue(false);
    }
}
