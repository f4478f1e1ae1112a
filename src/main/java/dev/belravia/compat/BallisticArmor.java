/*
 * Works out how an equipped item protects a body region against a ballistic hit. profile turns the
 * stack into a rating, a durability condition, a coverage flag and a text basis naming where the
 * rating came from. resolve adjusts the gun power and chooses a rating. It then passes these to
 * ArmorBallistics.resolve along with the impact incidence and whether the source bypasses armour.
 * Soft tags cut a rating, while light and heavy tags raise it to a floor.
 */
package dev.belravia.compat;

import dev.belravia.core.ArmorBallistics;
import dev.belravia.core.Injury;
import dev.belravia.core.Region;

import ichttt.mods.firstaid.api.enums.EnumPlayerPart;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.tags.ItemTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * Armour is configured through item tags, not a hard-coded mod list. Tags
 * express coverage and stopping class; equipment attributes then describe the
 * actual piece.
 */
public final class BallisticArmor {
    private static TagKey<Item> tag(String name) {
        // Every tag lives in the model_injuries namespace.
        return ItemTags.create(ResourceLocation.fromNamespaceAndPath("model_injuries", name));
    }

    public static final TagKey<Item> FULL = tag("full_coverage_armor");
    public static final TagKey<Item> LIGHT = tag("light_ballistic_armor");
    public static final TagKey<Item> HEAVY = tag("heavy_ballistic_armor");
    public static final TagKey<Item> SOFT = tag("soft_ballistic_armor");

    public static EquipmentSlot slot(Region region) {
        // Pelvis maps to the legs slot. Every other region goes through its First Aid part name,
        // so a name matching no EnumPlayerPart constant makes valueOf throw.
        return region == Region.PELVIS ? EquipmentSlot.LEGS : EnumPlayerPart.valueOf(region.firstAidPart).slot;
    }

    public static boolean covered(Region region, ItemStack stack, boolean eye) {
        // An empty stack never covers. A full-coverage tag covers every region; otherwise the
        // neck, any region ending in HAND, and an eye hit on the head are left bare.
        return !stack.isEmpty() && (stack.is(FULL)
                || region != Region.NECK && !region.name().endsWith("HAND") && (region != Region.HEAD || !eye));
    }

    public static ArmorBallistics.Result resolve(Player player, DamageSource source, Region region,
                                                 ItemStack stack, float local, float power,
                                                 float armorDose, float input, boolean eye) {
        // Power is adjusted before anything else uses it, so the fallback below also sees the
        // adjusted value.
        power = GunImpactContext.power(player, power);
        boolean covered = covered(region, stack, eye);
        Profile profile = profile(region, stack, eye);
        // For gear with no known rating, scale power by the share of the input
        // that did not come through as armorDose.
        float fallback = power * Injury.clamp((input - armorDose) / Math.max(0.001f, input), 0f, 1f);
        // Unknown gear uses the dose-based fallback after tag adjustment. For example, power 20,
        // input 10 and armorDose 4 give 12, and a heavy tag lifts that to 18.
        float rating = profile.known() ? profile.rating() : tagRating(stack, fallback);
        float condition = profile.condition();
        return ArmorBallistics.resolve(local, power, rating, condition,
                ImpactContacts.incidence(player, source, region), covered,
                source.is(DamageTypeTags.BYPASSES_ARMOR));
    }

    public record Profile(float rating, float condition, boolean covered, boolean known, String basis) {}

    public static Profile profile(Region region, ItemStack stack, boolean eye) {
        AutomaticArmor.Profile attributes = AutomaticArmor.read(stack, slot(region));
        boolean material = stack.getItem() instanceof ArmorItem;
        // Declared slot attributes take priority. A plain ArmorItem without them falls back to its
        // material defense and toughness with the same 2 and 0.5 weights, and anything else starts
        // at 0.
        float base = attributes.exposed() ? attributes.rating()
                : material ? ((ArmorItem) stack.getItem()).getDefense() * 2
                + ((ArmorItem) stack.getItem()).getToughness() * 0.5f : 0f;
        boolean explicit = stack.is(LIGHT) || stack.is(HEAVY);
        // Condition is the remaining durability fraction, so 25 damage out of 100 gives 0.75.
        // Math.max guards a zero max damage, and items that cannot be damaged count as intact.
        float condition = stack.isDamageableItem()
                ? 1f - (float) stack.getDamageValue() / Math.max(1, stack.getMaxDamage()) : 1f;
        // known is false only for a non-empty stack that has no armour attributes and is not an
        // ArmorItem. In that case resolve ignores this rating and uses its fallback instead.
        return new Profile(tagRating(stack, base), condition, covered(region, stack, eye),
                stack.isEmpty() || attributes.exposed() || material,
                stack.isEmpty() ? "No equipped armor"
                        : attributes.exposed() ? "Equipped slot attributes"
                        : material ? "Armor material defaults"
                        : explicit ? "Explicit ballistic armor tag" : "Hidden / unexposed protection");
    }

    private static float tagRating(ItemStack stack, float rating) {
        // Order matters: the soft cut applies first, then the light and heavy floors of 8 and 18.
        // A base of 30 tagged soft drops to 6, but an item tagged both soft and heavy still rates
        // at least 18.
        if (stack.is(SOFT)) rating *= 0.2f;
        if (stack.is(LIGHT)) rating = Math.max(rating, 8f);
        if (stack.is(HEAVY)) rating = Math.max(rating, 18f);
        return rating;
    }

    private BallisticArmor() {}
}
