/*
 * Game tests for the ballistic armor layer. Each test builds a fake player or a bare stack and
 * runs it through one of BallisticArmor, AutomaticArmor, ArmorTestBench or the full
 * InjuryOnlyDamage path. It then asserts the outcome, the passed load or the stored injury state.
 * Armor comes either from vanilla items or from a paper stack that customArmor gives slot-bound
 * ARMOR and ARMOR_TOUGHNESS modifiers, so detection can be checked from attributes alone. Tests
 * that use the real damage path wrap it in ImpactContacts.begin and end, describing an arrow line
 * through the player's chest, and each test creates its own player with a random UUID.
 */
package dev.belravia.test;

import com.mojang.authlib.GameProfile;

import dev.belravia.InjuryData;
import dev.belravia.InjuryOnlyDamage;
import dev.belravia.compat.AutomaticArmor;
import dev.belravia.compat.BallisticArmor;
import dev.belravia.compat.ImpactContacts;
import dev.belravia.core.ArmorBallistics;
import dev.belravia.core.ArmorTestBench;
import dev.belravia.core.Injury;
import dev.belravia.core.InjuryState;
import dev.belravia.core.Organ;
import dev.belravia.core.Region;

import java.util.UUID;

import net.minecraft.core.component.DataComponents;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.util.FakePlayer;
import net.neoforged.neoforge.common.util.FakePlayerFactory;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/**
 * Registers the tests under the model_injuries namespace; with prefixing disabled, the template
 * name "empty" is used as written instead of being prefixed with the class name.
 */
@GameTestHolder("model_injuries")
@PrefixGameTestTemplate(false)
public final class ArmorGameTests {
    @GameTest(template = "empty")
    public static void armorFindingsSaveAndSync(GameTestHelper h) {
        InjuryState s = new InjuryState();
        // Only the chest's armor finding is set on a fresh state, and it is compared after a round
        // trip through InjuryData.save and then load.
        s.get(Region.CHEST).lastArmor = ArmorBallistics.Outcome.STOPPED;
        h.assertTrue(InjuryData.load(InjuryData.save(s)).get(Region.CHEST).lastArmor == ArmorBallistics.Outcome.STOPPED,
                "Armor finding persists");

        // Hand-built tag standing in for an older or corrupted save: the chest entry stores
        // LastArmor as a string that names no Outcome constant, and loading must fall back to NONE
        // instead of failing.
        CompoundTag old = new CompoundTag();
        CompoundTag part = new CompoundTag();
        part.putString("LastArmor", "unknown");
        old.put("chest", part);
        h.assertTrue(InjuryData.load(old).get(Region.CHEST).lastArmor == ArmorBallistics.Outcome.NONE,
                "Old/malformed saves default to no finding");
        h.succeed();
    }

    @GameTest(template = "empty")
    public static void coverageAndArmorBypassAreRespected(GameTestHelper h) {
        FakePlayer p = FakePlayerFactory.get(h.getLevel(), new GameProfile(UUID.randomUUID(), "armor-test"));
        ItemStack s = Items.IRON_CHESTPLATE.getDefaultInstance();
        p.setItemSlot(EquipmentSlot.CHEST, s);
        Arrow arrow = new Arrow(EntityType.ARROW, h.getLevel());
        DamageSource source = p.damageSources().arrow(arrow, p);
        // With the chestplate covering CHEST, the low inputs are fully absorbed and passed is 0;
        // the same call on LEFT_HAND returns the whole 5, because an uncovered region is resolved
        // as if unarmored.
        h.assertTrue(BallisticArmor.resolve(p, source, Region.CHEST, s, 5, 5, 1, 5, false).passed() == 0,
                "Covered chest stops low game load");
        h.assertTrue(BallisticArmor.resolve(p, source, Region.LEFT_HAND, s, 5, 5, 1, 5, false).passed() == 5,
                "Chestplate does not cover hands");
        // A genericKill source is expected to bypass armor, so resolve must hand all 5 through
        // even on a covered region.
        h.assertTrue(BallisticArmor.resolve(p, p.damageSources().genericKill(), Region.CHEST, s, 5, 5, 1, 5, false)
                .passed() == 5, "Armor bypass remains intact");
        h.assertTrue(BallisticArmor.slot(Region.PELVIS) == EquipmentSlot.LEGS, "Leggings cover pelvis");
        h.succeed();
    }


    @GameTest(template = "empty")
    public static void stoppedArrowCausesContusionWithoutOrganWound(GameTestHelper h) {
        FakePlayer p = FakePlayerFactory.get(h.getLevel(), new GameProfile(UUID.randomUUID(), "armor-stop"));
        // Puts the player at a fixed spot in the structure and sets body yaw to 0 so the contact
        // line below meets the body from a known side.
        p.setPos(h.absoluteVec(new Vec3(1, 2, 1)));
        p.yBodyRot = 0;
        p.setItemSlot(EquipmentSlot.CHEST, Items.IRON_CHESTPLATE.getDefaultInstance());
        Arrow arrow = new Arrow(EntityType.ARROW, h.getLevel());
        DamageSource source = p.damageSources().arrow(arrow, p);
        // The contact line runs from 2 blocks in front to 2 blocks behind at 1.2 above the feet,
        // straight through the torso, and the test expects it to land on CHEST. end() sits in
        // finally so that a throwing apply cannot leave contact state open for later damage.
        ImpactContacts.begin(arrow, p, p.position().add(0, 1.2, 2), p.position().add(0, 1.2, -2), source);
        try {
            InjuryOnlyDamage.apply(p, source, 5F);
        } finally {
            ImpactContacts.end();
        }
        // A stop still counts as a hit, so wound must stay 0 while the contusion shows up. Summing
        // bruise and pendingBruise lets the check pass whether the contusion is already applied or
        // still queued.
        InjuryState s = p.getData(InjuryData.STATE);
        Injury i = s.get(Region.CHEST);
        h.assertTrue(i.lastArmor == ArmorBallistics.Outcome.STOPPED && i.wound == 0
                && i.bruise + i.pendingBruise > 0, "Armor stops wound but transfers contusion");
        h.assertTrue(s.organ(Organ.HEART).severity == 0 && s.organ(Organ.LEFT_LUNG).severity == 0
                && s.organ(Organ.RIGHT_LUNG).severity == 0, "Stopped shot does not penetrate organs");
        h.succeed();
    }

    /**
     * Builds a non-armor item (paper) whose only protection is ARMOR and ARMOR_TOUGHNESS
     * modifiers, both ADD_VALUE and limited to the group for the given slot, so any detection has
     * to come from attributes rather than item type.
     */
    private static ItemStack customArmor(float defense, float toughness, EquipmentSlot slot) {
        ItemStack stack = Items.PAPER.getDefaultInstance();
        EquipmentSlotGroup group = EquipmentSlotGroup.bySlot(slot);
        ItemAttributeModifiers attrs = ItemAttributeModifiers.builder()
                .add(Attributes.ARMOR, new AttributeModifier(
                        ResourceLocation.fromNamespaceAndPath("model_injuries", "test_defense"),
                        defense, AttributeModifier.Operation.ADD_VALUE), group)
                .add(Attributes.ARMOR_TOUGHNESS, new AttributeModifier(
                        ResourceLocation.fromNamespaceAndPath("model_injuries", "test_toughness"),
                        toughness, AttributeModifier.Operation.ADD_VALUE), group)
                .build();
        // Setting the component replaces whatever modifiers the stack already had; the override
        // test relies on this when it copies the component onto an iron chestplate.
        stack.set(DataComponents.ATTRIBUTE_MODIFIERS, attrs);
        return stack;
    }

    @GameTest(template = "empty")
    public static void customNonArmorItemUsesSlotAttributes(GameTestHelper h) {
        ItemStack stack = customArmor(8, 4, EquipmentSlot.CHEST);
        // Modifiers bound to CHEST: reading for CHEST sees defense 8 and toughness 4, and the test
        // expects a combined rating of 18, while reading the same stack for HEAD finds nothing
        // exposed.
        var profile = AutomaticArmor.read(stack, EquipmentSlot.CHEST);
        h.assertTrue(profile.exposed() && profile.defense() == 8 && profile.toughness() == 4 && profile.rating() == 18,
                "Custom non-ArmorItem protection is detected");
        h.assertTrue(!AutomaticArmor.read(stack, EquipmentSlot.HEAD).exposed(), "Wrong-slot attributes are not protection");
        h.succeed();
    }

    @GameTest(template = "empty")
    public static void customArmorStopsWeakButPassesStrongProjectile(GameTestHelper h) {
        FakePlayer p = FakePlayerFactory.get(h.getLevel(), new GameProfile(UUID.randomUUID(), "custom-armor"));
        p.setPos(h.absoluteVec(new Vec3(1, 2, 1)));
        p.yBodyRot = 0;
        ItemStack stack = customArmor(8, 0, EquipmentSlot.CHEST);
        p.setItemSlot(EquipmentSlot.CHEST, stack);
        Arrow arrow = new Arrow(EntityType.ARROW, h.getLevel());
        DamageSource source = p.damageSources().arrow(arrow, p);
        ImpactContacts.begin(arrow, p, p.position().add(0, 1.2, 2), p.position().add(0, 1.2, -2), source);
        try {
            // Both calls use the same stack and region and change only the second numeric input,
            // from 8 to 40; that change alone must turn a STOPPED result into one where load
            // passes through.
            h.assertTrue(BallisticArmor.resolve(p, source, Region.CHEST, stack, 8, 8, 8, 8, false).outcome()
                            == ArmorBallistics.Outcome.STOPPED,
                    "Detected armor stops weaker load");
            h.assertTrue(BallisticArmor.resolve(p, source, Region.CHEST, stack, 8, 40, 8, 8, false).passed() > 0,
                    "Stronger load passes without per-mod entry");
        } finally {
            ImpactContacts.end();
        }
        h.succeed();
    }

    @GameTest(template = "empty")
    public static void stackOverridesAndSoftArmorAreRespected(GameTestHelper h) {
        // The vanilla netherite chestplate must still read defense 8 and toughness 3 from its
        // default attributes.
        var vanilla = AutomaticArmor.read(Items.NETHERITE_CHESTPLATE.getDefaultInstance(), EquipmentSlot.CHEST);
        h.assertTrue(vanilla.defense() == 8 && vanilla.toughness() == 3, "Vanilla defaults remain intact");
        ItemStack stack = Items.IRON_CHESTPLATE.getDefaultInstance();
        // Copies the paper stack's modifier component onto an iron chestplate; the stack-level
        // defense of 1 must win over the iron material's own value.
        stack.set(DataComponents.ATTRIBUTE_MODIFIERS, customArmor(1, 0, EquipmentSlot.CHEST)
                .get(DataComponents.ATTRIBUTE_MODIFIERS));
        h.assertTrue(AutomaticArmor.read(stack, EquipmentSlot.CHEST).defense() == 1,
                "Stack overrides replace material defaults");
        // Leather is marked as soft by membership in the BallisticArmor.SOFT item tag, not by its
        // attributes.
        h.assertTrue(Items.LEATHER_CHESTPLATE.getDefaultInstance().is(BallisticArmor.SOFT),
                "Leather has explicit soft-armor behavior");
        h.succeed();
    }

    @GameTest(template = "empty")
    public static void uncoveredCustomArmorAndUnexposedItemsStayConservative(GameTestHelper h) {
        FakePlayer p = FakePlayerFactory.get(h.getLevel(), new GameProfile(UUID.randomUUID(), "custom-coverage"));
        // Even a defense of 20 bound to CHEST must not reach LEFT_HAND, so all 5 pass there.
        ItemStack stack = customArmor(20, 0, EquipmentSlot.CHEST);
        Arrow arrow = new Arrow(EntityType.ARROW, h.getLevel());
        DamageSource source = p.damageSources().arrow(arrow, p);
        h.assertTrue(BallisticArmor.resolve(p, source, Region.LEFT_HAND, stack, 5, 5, 5, 5, false).passed() == 5,
                "Custom armor does not invent hand coverage");
        h.assertTrue(!AutomaticArmor.read(Items.PAPER.getDefaultInstance(), EquipmentSlot.CHEST).exposed(),
                "Unknown item is not treated as ballistic plate");
        // Plain paper exposes no protection and the inputs give no reduction, so the whole load of
        // 5 passes unchanged.
        h.assertTrue(BallisticArmor.resolve(p, source, Region.CHEST, Items.PAPER.getDefaultInstance(),
                5, 5, 5, 5, false).passed() == 5,
                "No exposed protection and no reduction means unprotected");
        h.succeed();
    }

    @GameTest(template = "empty")
    public static void customArmorIsUsedInActualInjuryTransaction(GameTestHelper h) {
        FakePlayer p = FakePlayerFactory.get(h.getLevel(), new GameProfile(UUID.randomUUID(), "custom-transaction"));
        p.setPos(h.absoluteVec(new Vec3(1, 2, 1)));
        p.yBodyRot = 0;
        // Here the protection exists only as attributes on paper, yet the full damage path must
        // still record STOPPED with no chest wound, an untouched heart and a positive blunt
        // transfer.
        p.setItemSlot(EquipmentSlot.CHEST, customArmor(8, 0, EquipmentSlot.CHEST));
        Arrow arrow = new Arrow(EntityType.ARROW, h.getLevel());
        DamageSource source = p.damageSources().arrow(arrow, p);
        ImpactContacts.begin(arrow, p, p.position().add(0, 1.2, 2), p.position().add(0, 1.2, -2), source);
        try {
            InjuryOnlyDamage.apply(p, source, 5F);
        } finally {
            ImpactContacts.end();
        }
        InjuryState s = p.getData(InjuryData.STATE);
        h.assertTrue(s.get(Region.CHEST).lastArmor == ArmorBallistics.Outcome.STOPPED
                        && s.get(Region.CHEST).wound == 0 && s.organ(Organ.HEART).severity == 0,
                "Non-ArmorItem attributes stop the actual injury path");
        h.assertTrue(s.get(Region.CHEST).bruise + s.get(Region.CHEST).pendingBruise > 0,
                "Stopped custom-armor hit still transfers blunt injury");
        h.succeed();
    }

    @GameTest(template = "empty")
    public static void softLeatherDoesNotBecomeAPlate(GameTestHelper h) {
        FakePlayer p = FakePlayerFactory.get(h.getLevel(), new GameProfile(UUID.randomUUID(), "soft-leather"));
        p.setPos(h.absoluteVec(new Vec3(1, 2, 1)));
        p.yBodyRot = 0;
        ItemStack stack = Items.LEATHER_CHESTPLATE.getDefaultInstance();
        p.setItemSlot(EquipmentSlot.CHEST, stack);
        Arrow arrow = new Arrow(EntityType.ARROW, h.getLevel());
        DamageSource source = p.damageSources().arrow(arrow, p);
        ImpactContacts.begin(arrow, p, p.position().add(0, 1.2, 2), p.position().add(0, 1.2, -2), source);
        try {
            // These are the same inputs (8, 8, 8, 8) that the defense-8 custom stack stops, but
            // leather must come out PENETRATED, so the soft tag keeps it from acting as a plate.
            h.assertTrue(BallisticArmor.resolve(p, source, Region.CHEST, stack, 8, 8, 8, 8, false).outcome()
                            == ArmorBallistics.Outcome.PENETRATED,
                    "Soft leather admits ordinary projectile game load");
        } finally {
            ImpactContacts.end();
        }
        h.succeed();
    }

    @GameTest(template = "empty")
    public static void testBenchMatchesActualCoveredArmor(GameTestHelper h) {
        FakePlayer p = FakePlayerFactory.get(h.getLevel(), new GameProfile(UUID.randomUUID(), "armor-preview"));
        ItemStack stack = customArmor(8, 4, EquipmentSlot.CHEST);
        p.setItemSlot(EquipmentSlot.CHEST, stack);
        DamageSource source = p.damageSources().arrow(new Arrow(EntityType.ARROW, h.getLevel()), p);
        // profile reads coverage, rating and condition from the stack alone, without an entity;
        // the custom stack must report known, covered and rating 18.
        BallisticArmor.Profile profile = BallisticArmor.profile(Region.CHEST, stack, false);
        h.assertTrue(profile.known() && profile.covered() && profile.rating() == 18,
                "Preview detects custom stack armor");
        // The bench evaluates a LIGHT shot from the profile's values, and its armor result must
        // equal the live resolve call with inputs 6, 8, 6, 6. If either the LIGHT shot or those
        // inputs change, the two must be kept in step.
        ArmorTestBench.Result preview = ArmorTestBench.evaluate(Region.CHEST, ArmorTestBench.Shot.LIGHT,
                profile.rating(), profile.condition(), profile.covered(), profile.known(), 0, false);
        ArmorBallistics.Result actual = BallisticArmor.resolve(p, source, Region.CHEST, stack, 6, 8, 6, 6, false);
        h.assertTrue(preview.armor().equals(actual), "Normal-incidence preview matches live armor resolver");
        // Neither call may change the world: the player's chest wound stays 0 and the stack's
        // damage value stays 0.
        h.assertTrue(p.getData(InjuryData.STATE).get(Region.CHEST).wound == 0 && stack.getDamageValue() == 0,
                "Virtual shot causes no injuries or armor wear");
        h.succeed();
    }

    @GameTest(template = "empty")
    public static void previewCoverageWearAndUnknownAreHonest(GameTestHelper h) {
        ItemStack leather = Items.LEATHER_CHESTPLATE.getDefaultInstance();
        var soft = BallisticArmor.profile(Region.CHEST, leather, false);
        // Leather with its default attributes must report known and a rating of exactly 1.2F,
        // including the soft tag; the float comparison is exact.
        h.assertTrue(soft.known() && soft.rating() == 1.2F, "Preview includes leather soft tag");

        ItemStack armor = Items.IRON_HELMET.getDefaultInstance();
        // With the final flag set, which the message treats as an eye hit, a standard iron helmet
        // must report the region as not covered.
        h.assertTrue(!BallisticArmor.profile(Region.HEAD, armor, true).covered(),
                "Standard helmet does not invent eye protection");
        // At half durability the condition must fall to about one half; the .51 bound leaves a
        // little float slack above 0.5.
        armor.setDamageValue(armor.getMaxDamage() / 2);
        h.assertTrue(BallisticArmor.profile(Region.HEAD, armor, false).condition() < .51F, "Durability affects preview");
        // Paper without modifiers must yield known false rather than a known rating of zero.
        var unknown = BallisticArmor.profile(Region.CHEST, Items.PAPER.getDefaultInstance(), false);
        h.assertTrue(!unknown.known(), "Unexposed custom protection is not a fake zero rating");
        h.succeed();
    }

}
