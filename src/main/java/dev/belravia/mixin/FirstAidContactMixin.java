/*
 * Changes First Aid's damage distribution in two ways. With InjuryOnlyDamage enabled and a server
 * player, the wrapper posts First Aid's damage event against a snapshot of the model. It restores
 * the model if the event is cancelled, and otherwise sends the damage to InjuryOnlyDamage.apply,
 * leaving First Aid with zero. In other cases the original runs inside an ArmorImpacts begin/end
 * pair. The head injection then swaps in a ContactDamageDistribution when ImpactContacts resolves
 * a non-empty contact.
 */
package dev.belravia.mixin;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import dev.belravia.InjuryOnlyDamage;
import dev.belravia.compat.ArmorImpacts;
import dev.belravia.compat.ContactDamageDistribution;
import dev.belravia.compat.ImpactContacts;
import dev.belravia.core.ContactGeometry;

import ichttt.mods.firstaid.api.damagesystem.AbstractPlayerDamageModel;
import ichttt.mods.firstaid.api.distribution.IDamageDistributionAlgorithm;
import ichttt.mods.firstaid.api.event.FirstAidLivingDamageEvent;
import ichttt.mods.firstaid.common.damagesystem.PlayerDamageModel;
import ichttt.mods.firstaid.common.damagesystem.distribution.DamageDistribution;
import ichttt.mods.firstaid.common.damagesystem.distribution.RandomDamageDistributionAlgorithm;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.common.NeoForge;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = DamageDistribution.class, remap = false)
public abstract class FirstAidContactMixin {
	@WrapMethod(method = "handleDamageTaken")
	private static float belraVia$transaction(IDamageDistributionAlgorithm distribution,
			AbstractPlayerDamageModel model, float damage, Player player, DamageSource source,
			boolean applyImmunity, boolean unblockable, Operation<Float> original) {
		// Client-side players skip this branch and take the normal path below.
		if (InjuryOnlyDamage.enabled() && player instanceof ServerPlayer serverPlayer) {
			// The serialized model serves as the restore point and as the source of a separate
			// before copy for the event.
			var cached = model.serializeNBT();
			var before = new PlayerDamageModel();
			before.deserializeNBT(cached);
			var event = new FirstAidLivingDamageEvent(player, model, before, source, 0.0F);
			NeoForge.EVENT_BUS.post(event);
			// A cancelled event has any listener changes undone by reloading the snapshot, and no
			// damage is passed on.
			if (event.isCanceled()) {
				model.deserializeNBT(cached);
				return 0.0F;
			}
			// The injury system takes the damage; First Aid's model receives zero.
			InjuryOnlyDamage.apply(serverPlayer, source, damage);
			return 0.0F;
		}
		// Armor results observed during the original call fall between begin and end. The finally
		// block runs end even if distribution throws.
		ArmorImpacts.begin(player, source);
		try {
			return original.call(distribution, model, damage, player, source, applyImmunity, unblockable);
		} finally {
			ArmorImpacts.end();
		}
	}

	@Inject(method = "handleDamageTaken", at = @At("HEAD"), cancellable = true)
	private static void belraVia$contact(IDamageDistributionAlgorithm distribution,
			AbstractPlayerDamageModel model, float damage, Player player, DamageSource source,
			boolean applyImmunity, boolean unblockable, CallbackInfoReturnable<Float> callback) {
		// In injury-only mode this hook does nothing and leaves First Aid's own distribution in
		// place.
		if (InjuryOnlyDamage.enabled()) {
			return;
		}
		// The replacement below calls handleDamageTaken again with a ContactDamageDistribution,
		// and this check stops that from recursing.
		if (distribution instanceof ContactDamageDistribution) return;
		// Contacts are resolved only on the server and only for players who are neither creative
		// nor spectator.
		if (player.level().isClientSide || player.isCreative() || player.isSpectator()) {
			return;
		}
		ContactGeometry.Contact contact = ImpactContacts.resolve(player, source);
		// With no contact, or an empty one, First Aid's chosen algorithm stays in place.
		if (contact == null || contact.empty()) return;
		// Carry First Aid's no-kill distributions over to the contact distribution.
		boolean protect = distribution == RandomDamageDistributionAlgorithm.NEAREST_NOKILL
				|| distribution == RandomDamageDistributionAlgorithm.ANY_NOKILL;
		// Setting the return value skips the original body, so only the contact distribution's
		// result applies.
		callback.setReturnValue(DamageDistribution.handleDamageTaken(
				new ContactDamageDistribution(contact, protect), model, damage, player, source,
				applyImmunity, unblockable));
	}
}
