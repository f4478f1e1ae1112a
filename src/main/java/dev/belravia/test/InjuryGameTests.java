/*
 * Game tests for the injury model, run in the empty structure through the NeoForge game-test
 * framework. One test sends an arrow hit through First Aid's damage distribution while
 * ImpactContacts holds the arrow's path, and checks that the wound lands on the traced region
 * rather than on the part First Aid was told to hit. Another checks that the body frame rotates
 * and scales hit points. The rest check that medicine recipes load and that InjuryData round trips
 * keep values, bound corrupt tags and turn an empty tag into a healthy state.
 */
package dev.belravia.test;

import com.mojang.authlib.GameProfile;

import dev.belravia.InjuryData;
import dev.belravia.BelraVia;
import dev.belravia.compat.ImpactContacts;
import dev.belravia.core.ContactGeometry;
import dev.belravia.core.InjuryState;
import dev.belravia.core.Medicine;
import dev.belravia.core.Organ;
import dev.belravia.core.Region;

import ichttt.mods.firstaid.api.damagesystem.AbstractPlayerDamageModel;
import ichttt.mods.firstaid.api.enums.EnumPlayerPart;
import ichttt.mods.firstaid.common.damagesystem.distribution.DamageDistribution;
import ichttt.mods.firstaid.common.damagesystem.distribution.DirectDamageDistributionAlgorithm;
import ichttt.mods.firstaid.common.util.CommonUtils;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.level.GameType;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.util.FakePlayer;
import net.neoforged.neoforge.common.util.FakePlayerFactory;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/**
 * With prefixing off, template "empty" names the structure directly instead of one prefixed with
 * the class name.
 */
@GameTestHolder("model_injuries")
@PrefixGameTestTemplate(false)
public final class InjuryGameTests {

    @GameTest(template = "empty")
    public static void projectileContactChangesFirstAidDamageLocation(GameTestHelper h) {
        // A random UUID gives each run its own fake player profile, so the factory does not hand
        // back a player from another run.
        FakePlayer p = FakePlayerFactory.get(h.getLevel(), new GameProfile(UUID.randomUUID(), "contact-test"));
        p.setPos(h.absoluteVec(new Vec3(1.0, 2.0, 1.0)));
        // Body yaw is fixed at 0, so which limb the path crosses depends only on the offsets
        // below.
        p.yBodyRot = 0F;
        Arrow arrow = new Arrow(EntityType.ARROW, h.getLevel());
        // Start and end share x and y, so the segment runs straight along z through the body,
        // offset sideways and at a fixed fraction of its height; the assertions below expect it to
        // cross the left hand.
        Vec3 start = p.position().add(0.40D, p.getBbHeight() * 0.455D, 2.0D);
        Vec3 end = p.position().add(0.40D, p.getBbHeight() * 0.455D, -2.0D);
        AbstractPlayerDamageModel model = CommonUtils.getDamageModel(p);
        h.assertTrue(model != null, "First Aid model must exist");
        // Every part is reset to full health so the later equality checks compare against known
        // values.
        for (EnumPlayerPart part : EnumPlayerPart.values()) model.getFromEnum(part).currentHealth = model.getFromEnum(part).getMaxHealth();
        float arm = model.getFromEnum(EnumPlayerPart.LEFT_ARM).currentHealth;
        float head = model.getFromEnum(EnumPlayerPart.HEAD).currentHealth;

        // The contact stays registered only while the damage call runs; the finally block closes
        // it even if that call throws.
        ImpactContacts.begin(arrow, p, start, end);
        try {
            // The algorithm is told to hit HEAD; the test passes only if the traced contact wins
            // over that choice.
            DamageDistribution.handleDamageTaken(
                    new DirectDamageDistributionAlgorithm(EnumPlayerPart.HEAD, true),
                    model, 1.0F, p, p.damageSources().arrow(arrow, p), false, false);
        } finally {
            ImpactContacts.end();
        }

        // Exact float equality is used because these values must not change at all.
        h.assertTrue(model.getFromEnum(EnumPlayerPart.HEAD).currentHealth == head, "Head must not take a hand hit");
        h.assertTrue(model.getFromEnum(EnumPlayerPart.LEFT_ARM).currentHealth == arm,
                "Injury-only mode must leave the legacy limb pool unchanged");
        h.assertTrue(p.getData(InjuryData.STATE).get(Region.LEFT_HAND).wound > 0F,
                "Actual damage must create a hand wound");
        h.assertTrue(p.getData(InjuryData.STATE).get(Region.HEAD).wound == 0F, "No duplicate head injury");
        h.succeed();
    }


    @GameTest(template = "empty")
    public static void localBodyFrameFollowsRotationAndScale(GameTestHelper h) {
        Player p = h.makeMockPlayer(GameType.SURVIVAL);
        p.setPos(1, 2, 3);
        p.yBodyRot = 90F;
        ImpactContacts.Frame f = new ImpactContacts.Frame(p);
        ContactGeometry.Point hit = f.local(p.position().add(
                0, p.getBbHeight() * 0.70, p.getBbWidth() * 1.6666666666666667D * 0.38D));
        // With yaw 90 the world z offset has to come out as local x, and the height fraction 0.70
        // as local y, so the frame must rotate by body yaw and scale by the player's real size.
        h.assertTrue(Math.abs(hit.x() - 0.38D) < 1.0E-5 && Math.abs(hit.y() - 0.70D) < 1.0E-5,
                "Body yaw and actual dimensions must transform hit");
        // The trace runs from the hit point straight back along local z, with a tiny third point,
        // and must report the left upper arm.
        ContactGeometry.Contact c = ContactGeometry.trace(
                hit, new ContactGeometry.Point(hit.x(), hit.y(), -2),
                new ContactGeometry.Point(0.001, 0.001, 0.001));
        h.assertTrue(c.regions().containsKey(Region.LEFT_UPPER_ARM), "Rotated left arm stays left");
        h.succeed();
    }

    @GameTest(template = "empty")
    public static void allMedicinesHaveLoadedCraftingRecipes(GameTestHelper h) {
        for (Medicine med : Medicine.values()) {
            // Each medicine's recipe id is built from the same key as the medicine itself.
            Optional<RecipeHolder<?>> recipe = h.getLevel().getRecipeManager().byKey(BelraVia.id(med.key()));
            h.assertTrue(recipe.isPresent(), "Recipe must load for " + med.key());
            // getResultItem needs the level's registry access to resolve the output stack.
            ItemStack output = recipe.orElseThrow().value().getResultItem(h.getLevel().registryAccess());
            h.assertTrue(output.is(BelraVia.MEDICINES.get(med).get()), "Recipe output must match registered medicine");
        }
        h.succeed();
    }


    @GameTest(template = "empty")
    public static void organAndMedicineSaveSurvivesReload(GameTestHelper h) {
        InjuryState s = new InjuryState();
        // Only the eye gets the destroyed flag here; the right eye is later checked to stay
        // intact.
        s.organ(Organ.LEFT_EYE).damage(Organ.LEFT_EYE, 1.0F, true);
        s.organ(Organ.LEFT_LUNG).damage(Organ.LEFT_LUNG, 0.7F, true);
        s.infection = 0.5F;
        // The assertion after reload expects the clock to equal the medicine's full duration, so
        // nothing ticks during save and load.
        s.takeMedicine(Medicine.INHALER);
        s.organ(Organ.PANCREAS).severity = 0.6F;
        s.organ(Organ.LEFT_INNER_EAR).severity = 0.4F;
        InjuryState loaded = InjuryData.load(InjuryData.save(s));
        h.assertTrue(loaded.organ(Organ.LEFT_EYE).destroyed, "Eye loss must persist");
        h.assertTrue(!loaded.organ(Organ.RIGHT_EYE).destroyed, "Other eye must stay healthy");
        h.assertTrue(loaded.organ(Organ.LEFT_LUNG).internalBleeding > 0F, "Internal bleeding must persist");
        h.assertTrue(loaded.medicineSeconds(Medicine.INHALER) == Medicine.INHALER.seconds, "Medicine clock must persist");
        h.assertTrue(loaded.infection == 0.5F, "Infection must persist");
        h.assertTrue(loaded.organ(Organ.PANCREAS).severity == 0.6F
                && loaded.organ(Organ.LEFT_INNER_EAR).severity == 0.4F, "New organ injuries must persist");
        h.succeed();
    }

    @GameTest(template = "empty")
    public static void corruptOrgansAndMedicinesAreClamped(GameTestHelper h) {
        CompoundTag t = new CompoundTag();
        CompoundTag organs = new CompoundTag(), p = new CompoundTag();
        // Each heart value is invalid: NaN severity, negative bleeding, and a loss flag the heart
        // must ignore.
        p.putFloat("Severity", Float.NaN); p.putFloat("Bleeding", -2F); p.putBoolean("Destroyed", true);
        organs.put("heart", p); t.put("Organs", organs);
        CompoundTag meds = new CompoundTag(); meds.putInt("stimulant", Integer.MAX_VALUE); t.put("Medicines", meds);
        InjuryState s = InjuryData.load(t);
        h.assertTrue(!s.organ(Organ.HEART).destroyed, "Only eyes use loss flag");
        h.assertTrue(s.heartLoss() == 0F && s.internalBleeding() == 0F, "Invalid organs must be bounded");
        // Integer.MAX_VALUE must come back as exactly 90.
        h.assertTrue(s.medicineSeconds(Medicine.STIMULANT) == 90, "Medicine clocks must be bounded");
        h.succeed();
    }

    @GameTest(template = "empty")
    public static void savedInjuriesSurviveReload(GameTestHelper h) {
        InjuryState s = new InjuryState();
        // The values passed to hit are not checked directly; the assertions only need a fracture
        // and the muscle values that hit produces.
        s.hit(Region.LEFT_SHIN, InjuryState.Kind.BLAST, 4.0F, 0.0F, 3.0F);
        s.treat(Region.LEFT_SHIN, InjuryState.Treatment.SPLINT);
        s.blood = 62.0F;
        // Selection and treatment ticks are set so the test can check that load resets them to -1
        // and 0.
        s.selected = 3;
        s.treatmentTicks = 60;
        InjuryState loaded = InjuryData.load(InjuryData.save(s));
        h.assertTrue(loaded.blood == 62.0F, "Blood loss must persist");
        h.assertTrue(loaded.get(Region.LEFT_SHIN).fracture > 0F, "Fracture must persist");
        h.assertTrue(loaded.get(Region.LEFT_SHIN).splintSeconds > 0, "Splint must persist");
        // The muscle values are compared with the original state, so this check holds whatever hit
        // computed.
        h.assertTrue(loaded.get(Region.LEFT_SHIN).muscleStrain == s.get(Region.LEFT_SHIN).muscleStrain
                && loaded.get(Region.LEFT_SHIN).muscleTear == s.get(Region.LEFT_SHIN).muscleTear,
                "Muscle conditions must persist");
        h.assertTrue(loaded.selected == -1 && loaded.treatmentTicks == 0, "Pending treatment must not persist");
        h.succeed();
    }

    @GameTest(template = "empty")
    public static void corruptSaveIsClamped(GameTestHelper h) {
        CompoundTag t = new CompoundTag();
        t.putFloat("Blood", Float.NaN);
        CompoundTag part = new CompoundTag();
        part.putFloat("Wound", Float.POSITIVE_INFINITY);
        part.putFloat("Bruise", -40.0F);
        part.putInt("Splint", Integer.MAX_VALUE);
        part.putFloat("MuscleStrain", Float.NaN);
        part.putFloat("MuscleTear", 999.0F);
        // Region tags sit at the top level under the region key, while organs and medicines use
        // their own nested tags.
        t.put(Region.LEFT_KNEE.key(), part);

        InjuryState s = InjuryData.load(t);
        h.assertTrue(Float.isFinite(s.blood) && s.blood >= 0.0F && s.blood <= 100.0F, "Blood must be bounded");
        h.assertTrue(s.get(Region.LEFT_KNEE).wound == 0.0F && s.get(Region.LEFT_KNEE).bruise == 0.0F,
                "Invalid injury values must be rejected");
        // NaN must become 0 and 999 must be clamped down to 3.0.
        h.assertTrue(s.get(Region.LEFT_KNEE).muscleStrain == 0.0F && s.get(Region.LEFT_KNEE).muscleTear == 3.0F,
                "Muscle values must be bounded");
        // Integer.MAX_VALUE splint time must end up at most 3600.
        h.assertTrue(s.get(Region.LEFT_KNEE).splintSeconds <= 3600, "Duration must be bounded");
        h.succeed();
    }

    @GameTest(template = "empty")
    public static void emptyOlderSaveIsHealthy(GameTestHelper h) {
        // An empty tag stands for a save with no injury data at all.
        InjuryState s = InjuryData.load(new CompoundTag());
        h.assertTrue(s.blood == 100.0F, "Older saves must start with normal blood");
        for (Region r : Region.values()) h.assertTrue(!s.get(r).injured(), "Missing part data must be healthy");
        // Every organ and every medicine is checked, so values added later also need healthy
        // defaults.
        for (var o : Organ.values()) h.assertTrue(s.organ(o).severity == 0 && !s.organ(o).destroyed, "Old saves need healthy new organs");
        for (var m : Medicine.values()) h.assertTrue(!s.active(m), "Old saves have no active drugs");
        h.succeed();
    }

}
