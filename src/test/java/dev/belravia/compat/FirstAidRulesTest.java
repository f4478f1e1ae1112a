/*
 * Checks three First Aid behaviours through the shared test host, each on a freshly joined player.
 * With injury-only mode off, a morphine dose is consumed by the item without starting this mod's
 * own pain course. Injectors spend durability, and an active stimulant refuses a second dose.
 * Before any hit, the diagnostics command reports that nothing was observed. The first test turns
 * injury-only mode back on in a finally block, so the other tests run with it on.
 */
package dev.belravia.compat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.belravia.InjuryConfig;
import dev.belravia.InjuryData;
import dev.belravia.TestHost;
import dev.belravia.core.InjuryState;
import dev.belravia.core.Medicine;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

import standin.Host;

/** The rules First Aid's jobs rest on: which mode owns its medicine, injectors and repeated doses, the reports before any hit. */
class FirstAidRulesTest {
    /**
     * Looks up the item by key in the firstaid namespace and places a stack of the given count in
     * the main hand. It returns that stack so the caller can read its count and damage after the
     * use.
     */
    private static ItemStack hold(ServerPlayer player, String key, int count) {
        ItemStack stack = new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.fromNamespaceAndPath("firstaid", key)), count);
        player.setItemInHand(InteractionHand.MAIN_HAND, stack);
        return stack;
    }

    /** Holds use with the held item until the use finishes. */
    private static void take(Host host, ServerPlayer player) {
        host.useItem(player, InteractionHand.MAIN_HAND);
        // The 40 ticks let the started use run to completion before the caller asserts on its
        // effects.
        host.tick(40);
    }

    @Test
    void medicineIsFirstAidsOwnInHealthMode() {
        Host host = TestHost.get();
        ServerPlayer p = TestHost.join();
        // Turning injury-only off selects health mode; the finally block sets it back to true.
        InjuryConfig.INJURY_ONLY.set(false);
        try {
            ItemStack morphine = hold(p, "morphine", 2);
            take(host, p);
            // Two doses became one, so exactly one dose was taken.
            assertEquals(1, morphine.getCount());
            // The pain course is not busy, so the dose was handled as First Aid's own rather than
            // this mod's medication.
            assertFalse(p.getData(InjuryData.STATE).painMedication.busy());
        } finally {
            InjuryConfig.INJURY_ONLY.set(true);
        }
    }

    @Test
    void injectorsSpendDurabilityAndAStimulantIsNotTakenTwice() {
        Host host = TestHost.get();
        ServerPlayer p = TestHost.join();
        InjuryState state = p.getData(InjuryData.STATE);
        ItemStack injector = hold(p, "morphine_injector", 1);
        take(host, p);
        assertEquals(1, injector.getCount());
        // The count stays at 1 while the damage goes from 0 to 1, so one injection costs one point
        // of durability instead of the item.
        assertEquals(1, injector.getDamageValue());
        // This is an exact float comparison with the multiplier left by the morphine injection.
        assertEquals(0.30F, state.painMultiplier());
        // a busy pain course does not block the stimulant, but an active stimulant blocks a second
        ItemStack adrenaline = hold(p, "adrenaline_injector", 2);
        take(host, p);
        assertTrue(state.active(Medicine.STIMULANT));
        // The second use comes straight after the first dose with no ticks between, and is refused
        // at once, so the player is not using an item.
        host.useItem(p, InteractionHand.MAIN_HAND);
        assertFalse(p.isUsingItem());
        assertEquals(1, adrenaline.getCount());
    }

    @Test
    void diagnosticsBeforeAnyHitSayNothingWasObserved() {
        Host host = TestHost.get();
        ServerPlayer p = TestHost.join();
        // Adding the player as an operator lets them run the diagnostics command.
        host.server.getPlayerList().ops.add(p.getUUID());
        host.command(p, "/injuries diagnostics");
        // The supplier prints every chat line if the expected sentence is missing.
        assertTrue(p.chatMessages.contains("No recent impact recorded; projectile behavior has not been observed for this player."), p.chatMessages::toString);
        // Neither a per-region line nor an impact-source line may appear.
        assertTrue(p.chatMessages.stream().noneMatch(line -> line.startsWith("head: ") || line.startsWith("Observed impact source")));
    }
}
