/*
 * When injury-only damage is on, takes over each tick of the damage model. Parts are held at full
 * health with no healer, status effects and the unconscious attribute modifiers are cleared, and
 * the original tick is cancelled. When it is off, the original tick runs unchanged.
 */
package dev.belravia.mixin;

import dev.belravia.InjuryOnlyDamage;
import dev.belravia.compat.PlayerCompatibility;

import ichttt.mods.firstaid.common.damagesystem.PlayerDamageModel;
import ichttt.mods.firstaid.common.util.CommonUtils;

import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** In injury-only mode, keeps every First Aid part at full health and replaces First Aid's own tick. */
@Mixin(value = PlayerDamageModel.class, remap = false)
public abstract class InjuryOnlyModelMixin {
    @Inject(method = "tick", at = @At("HEAD"), cancellable = true)
    private void belraVia$noHealth(Level level, Player player, CallbackInfo ci) {
        if (!InjuryOnlyDamage.enabled()) return;
        var model = (PlayerDamageModel) (Object) this;
        // Read before the parts are refilled, so the check below reflects the state the tick began
        // with.
        boolean formerlyUnconscious = model.isUnconscious();
        model.forEach(part -> { part.currentHealth = part.getMaxHealth(); part.activeHealer = null; });
        model.clearStatusEffects();
        var legacy = ResourceLocation.fromNamespaceAndPath("firstaid", "unconscious");
        for (Holder<Attribute> attribute : List.of(Attributes.MOVEMENT_SPEED, Attributes.JUMP_STRENGTH,
                Attributes.ATTACK_SPEED, Attributes.BLOCK_BREAK_SPEED, Attributes.BLOCK_INTERACTION_RANGE)) {
            // Attributes the player lacks come back null and are skipped.
            var instance = player.getAttribute(attribute); if (instance != null) instance.removeModifier(legacy);
        }
        // The forced pose is released only after unconsciousness, and only while neither the
        // downed nor the ragdoll state is active.
        if (formerlyUnconscious && !PlayerCompatibility.downed(player) && !PlayerCompatibility.ragdolled(player)) {
            player.setForcedPose(null);
        }
        // Only the server syncs, and only once every 20 ticks.
        if (!level.isClientSide && player.tickCount % 20 == 0) CommonUtils.syncDamageModel((ServerPlayer) player);
        // Cancelling skips the damage model's own tick entirely.
        ci.cancel();
    }
}
