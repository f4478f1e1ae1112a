/*
 * Runs the server side of hunger and thirst for one player. second advances SurvivalNeeds from the
 * vanilla food level, limb activity and heat. It then turns the stress values from needs into
 * organ damage, extra exhaustion and loss of sprinting. drink applies a finished drink to the same
 * InjuryState, then refreshes attributes and syncs to the client. consumed passes vanilla water
 * potions (counted as dirty) and milk buckets (counted as clean) to drink, each worth 4.0.
 */
package dev.belravia;

import dev.belravia.core.InjuryState;
import dev.belravia.core.Medicine;
import dev.belravia.core.Organ;

import net.minecraft.core.component.DataComponents;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.item.alchemy.Potions;
import net.minecraft.world.level.biome.Biome;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.LivingEntityUseItemEvent;

/** Server-authoritative hunger/thirst ticking and drinking effects. */
public final class HydrationEvents {
    /**
     * Resting zeroes the activity input. Otherwise it is the largest of leg, left arm and right
     * arm activity, so legs 0.3 and arms 0.6 and 0.1 give 0.6. Heat counts when the player is on
     * fire or the biome's base temperature is above 1.0.
     */
    public static void second(ServerPlayer player, boolean resting) {
        InjuryState state = player.getData(InjuryData.STATE);
        boolean hot = player.isOnFire() || player.level().getBiome(player.blockPosition()).value().getBaseTemperature() > 1.0F;
        state.needs.tick(
                player.getFoodData().getFoodLevel(),
                resting ? 0.0F : Math.max(state.legActivity, Math.max(state.leftArmActivity, state.rightArmActivity)),
                hot,
                InjuryConfig.THIRST_DRAIN.get().floatValue(),
                state.active(Medicine.SALINE_IV),
                state.active(Medicine.NUTRITION_PACK));

        // Both kidneys take the same kidneyStress value. Damage is applied after needs.tick, so it
        // reflects this call's updated needs.
        state.organ(Organ.LEFT_KIDNEY).damage(Organ.LEFT_KIDNEY, state.needs.kidneyStress(), false);
        state.organ(Organ.RIGHT_KIDNEY).damage(Organ.RIGHT_KIDNEY, state.needs.kidneyStress(), false);
        state.organ(Organ.BRAIN).damage(Organ.BRAIN, state.needs.brainStress(), false);
        state.organ(Organ.HEART).damage(Organ.HEART, state.needs.heartStress(), false);

        // Water sickness keeps adding exhaustion while it lasts.
        if (state.needs.sicknessSeconds > 0) player.causeFoodExhaustion(0.15F);
        // Sprinting is cleared again on every call while the limit holds, because the player can
        // start sprinting again in between calls.
        if (state.needs.sprintLimited()) player.setSprinting(false);
    }

    /** Applies a completed drink exactly once. Empty-container handling is caller-owned. */
    public static void drink(ServerPlayer player, float amount, boolean dirty) {
        // Creative and spectator players keep their needs unchanged. No attribute update or sync
        // happens for them either.
        if (player.isCreative() || player.isSpectator()) return;
        InjuryState state = player.getData(InjuryData.STATE);
        // A random float from the player's generator is passed in, so any chance-based outcome of
        // a dirty drink is decided inside SurvivalNeeds.
        state.needs.drink(amount, dirty, player.getRandom().nextFloat());
        // Attributes are recomputed before the sync, so the client receives the state that matches
        // the new movement modifiers.
        InjuryEvents.updateAttributes(player, state);
        InjuryNetwork.sync(player);
    }

    @SubscribeEvent
    public static void consumed(LivingEntityUseItemEvent.Finish event) {
        // Only server players are handled, so a client-side finish event never applies the drink a
        // second time.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        ItemStack stack = event.getItem();
        if (stack.is(Items.POTION)) {
            var contents = stack.get(DataComponents.POTION_CONTENTS);
            // Only plain water potions count. Other potions, and bottles without potion contents,
            // are ignored.
            if (contents != null && contents.is(Potions.WATER)) {
                drink(player, 4.0F, true);
            }
        } else if (stack.is(Items.MILK_BUCKET)) {
            drink(player, 4.0F, false);
        }
    }

    private HydrationEvents() {}
}
