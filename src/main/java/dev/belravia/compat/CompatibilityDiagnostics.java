/*
 * Builds a list of human-readable lines describing a server player's compatibility state. It
 * starts from PlayerCompatibility.status, adds one line per worn armor piece on how protection was
 * detected and which ballistic tags it has, and adds a note for each unverified item. It then
 * lists up to three injury journal sources, or notes that there are none, and ends with a fixed
 * caveat. The returned list is a fresh ArrayList that the caller may change.
 */
package dev.belravia.compat;

import dev.belravia.InjuryData;
import dev.belravia.core.InjuryJournal;
import dev.belravia.core.InjuryState;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;

public final class CompatibilityDiagnostics {
    public static List<String> report(ServerPlayer p) {
        ArrayList<String> lines = new ArrayList<>(PlayerCompatibility.status());
        lines.add("Armor detection: equipped stack attributes; standard projectile damage uses game penetration budgets.");
        // Only the four armor slots are reported; hands are not, and empty slots are skipped.
        for (EquipmentSlot slot : List.of(EquipmentSlot.HEAD, EquipmentSlot.CHEST,
                EquipmentSlot.LEGS, EquipmentSlot.FEET)) {
            ItemStack stack = p.getItemBySlot(slot);
            if (stack.isEmpty()) continue;
            AutomaticArmor.Profile profile = AutomaticArmor.read(stack, slot);
            // The detection label is chosen in order: exposed attributes, then an ArmorItem
            // material fallback, then custom fallback. Soft and heavy suffixes are added
            // independently, and exactly one coverage suffix is always added.
            lines.add(slot.getName() + ": " + stack.getHoverName().getString() + " — " +
                    (profile.exposed() ? "armor/toughness attributes detected"
                            : stack.getItem() instanceof net.minecraft.world.item.ArmorItem
                            ? "material fallback" : "no exposed armor attributes; custom reduction fallback only") +
                    (stack.is(BallisticArmor.SOFT) ? "; soft armor" : "") +
                    (stack.is(BallisticArmor.HEAVY) ? "; heavy profile" : "") +
                    (stack.is(BallisticArmor.FULL) ? "; full coverage" : "; default coverage"));
            // Items without exposed attributes get an extra line naming their registry id.
            if (!profile.exposed()) lines.add("Unverified protection: " + net.minecraft.core.registries.BuiltInRegistries.ITEM.getKey(stack.getItem()) + ". Hidden/custom armor systems may need an adapter.");
        }
        InjuryState state = p.getData(InjuryData.STATE);
        if (state.journal.entries().isEmpty()) {
            lines.add("No recent impact recorded; projectile behavior has not been observed for this player.");
        } else {
            // At most the first three entries are reported, in the order the journal returns them.
            for (InjuryJournal.Entry e : state.journal.entries().stream().limit(3).toList()) {
                lines.add("Observed impact source: " + e.source() + " (recorded findings in Report; this is not proof of mod-wide compatibility).");
                // Sources whose name begins with "generic" get an extra hint about classification.
                if (e.source().startsWith("generic")) lines.add("Untyped damage observed: if this was a projectile, its classification may need an adapter.");
            }
        }
        lines.add("Accessories, shield/force-field protection and untagged custom hits are not inferred automatically. Test actual armor and ammunition; no real caliber/material rating is claimed.");
        return lines;
    }

    private CompatibilityDiagnostics() {
    }
}
