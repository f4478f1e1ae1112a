/*
 * Game tests for the injury model, each run in the "empty" structure and each ending with succeed
 * once its assertions pass. The tests share no state: each builds its own InjuryState or a fake
 * player with a random UUID, then drives the code under test directly. The tests cover save and
 * load of vessel fields with bounds on malformed tags, a timed scanner exam that neither heals nor
 * uses up the tool, fall damage routed into fractures instead of First Aid part health, a legacy
 * model tick that no longer kills, fatal physiology and diagnostic recipes.
 */
package dev.belravia.test;

import com.mojang.authlib.GameProfile;

import dev.belravia.DiagramCare;
import dev.belravia.InjuryData;
import dev.belravia.InjuryOnlyDamage;
import dev.belravia.BelraVia;
import dev.belravia.compat.PlayerCompatibility;
import dev.belravia.core.FractureType;
import dev.belravia.core.Injury;
import dev.belravia.core.InjuryState;
import dev.belravia.core.Region;

import ichttt.mods.firstaid.api.damagesystem.AbstractPlayerDamageModel;
import ichttt.mods.firstaid.api.enums.EnumPlayerPart;
import ichttt.mods.firstaid.common.damagesystem.distribution.DamageDistribution;
import ichttt.mods.firstaid.common.damagesystem.distribution.DirectDamageDistributionAlgorithm;
import ichttt.mods.firstaid.common.util.CommonUtils;

import java.util.UUID;

import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.util.FakePlayer;
import net.neoforged.neoforge.common.util.FakePlayerFactory;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/**
 * With prefixing turned off, template "empty" is looked up by that name alone, not joined to the
 * class name.
 */
@GameTestHolder("model_injuries")
@PrefixGameTestTemplate(false)
public final class VascularGameTests {
    @GameTest(template = "empty")
    public static void vesselPersistenceAndBounds(GameTestHelper h) {
        InjuryState s = new InjuryState();
        Injury i = s.get(Region.LEFT_FOREARM);
        i.arteryDamage = 0.8F; i.veinDamage = 0.4F; i.ischemia = 0.3F;
        i.pressureSeconds = 900; i.scanExamSeconds = 60;
        // Saving and loading again must keep every float exactly, so equality with == is expected
        // to hold here.
        Injury c = InjuryData.load(InjuryData.save(s)).get(Region.LEFT_FOREARM);
        h.assertTrue(c.arteryDamage == 0.8F && c.veinDamage == 0.4F && c.ischemia == 0.3F
                && c.pressureSeconds == 900 && c.scanExamSeconds == 60, "Vascular state and examination timers roundtrip");
        // The region tag is stored under the region's lowercase key, and here it holds
        // out-of-range values on purpose.
        CompoundTag t = new CompoundTag(); CompoundTag b = new CompoundTag();
        b.putFloat("Artery", Float.NaN); b.putFloat("Vein", 20); b.putInt("Pressure", Integer.MAX_VALUE);
        t.put("left_forearm", b);
        c = InjuryData.load(t).get(Region.LEFT_FOREARM);
        // The expected results are NaN artery loading as 0, vein 20 clamped to 1 and pressure at
        // Integer.MAX_VALUE capped to 1800.
        h.assertTrue(c.arteryDamage == 0 && c.veinDamage == 1 && c.pressureSeconds == 1800, "Malformed fields bounded");
        // An empty root tag stands for a save with no vessel data, and it must load as zero damage
        // rather than as any default injury.
        h.assertTrue(InjuryData.load(new CompoundTag()).get(Region.LEFT_FOREARM).arteryDamage == 0, "Old saves do not invent vessel injuries");
        h.succeed();
    }

    @GameTest(template = "empty", timeoutTicks = 100)
    public static void diagnosticToolIsTimedReusableAndDoesNotHeal(GameTestHelper h) {
        FakePlayer p = FakePlayerFactory.get(h.getLevel(), new GameProfile(UUID.randomUUID(), "exam-test"));
        // The fake player is placed inside the test area, since the exam runs on a player in the
        // level.
        p.setPos(h.absoluteVec(new Vec3(1.0, 2, 1.0)));
        InjuryState s = p.getData(InjuryData.STATE);
        s.get(Region.LEFT_FOREARM).arteryDamage = 1;
        p.getInventory().setItem(0, new ItemStack(BelraVia.ULTRASOUND_SCANNER.get()));
        // The player examines their own left forearm, with the scanner in hotbar slot 0.
        h.assertTrue(DiagramCare.start(p, p, Region.LEFT_FOREARM, 0), "Examination starts");
        // Starting the exam must not reveal anything yet, and the scan time stays 0 until the
        // ticks below have run.
        h.assertTrue(s.get(Region.LEFT_FOREARM).scanExamSeconds == 0, "No immediate scan");
        // The test schedules 61 delayed runs, each calling pulse and then tick, and only the last
        // one asserts. The 100-tick timeout leaves room past tick 61.
        for (int n = 1; n <= 61; n++) {
            // The loop counter is copied because a lambda may only capture effectively final
            // locals.
            int tick = n;
            h.runAfterDelay(n, () -> {
                DiagramCare.pulse(p); DiagramCare.tick(p);
                if (tick == 61) {
                    h.assertTrue(s.get(Region.LEFT_FOREARM).scanExamSeconds == 60
                            && s.get(Region.LEFT_FOREARM).arteryDamage == 1
                            && p.getInventory().getItem(0).getCount() == 1, "Exam reveals injury without healing or consuming tool");
                    h.succeed();
                }
            });
        }
    }

    @GameTest(template = "empty")
    public static void injuryOnlyFallBypassesHealthPools(GameTestHelper h) {
        FakePlayer p = FakePlayerFactory.get(h.getLevel(), new GameProfile(UUID.randomUUID(), "fall-new-test"));
        p.setPos(h.absoluteVec(new Vec3(1.0, 2, 1.0)));
        AbstractPlayerDamageModel model = CommonUtils.getDamageModel(p);
        // Every part is filled to max first, so the check below catches any health the fall takes
        // from a part.
        for (EnumPlayerPart part : EnumPlayerPart.values()) model.getFromEnum(part).currentHealth = model.getFromEnum(part).getMaxHealth();
        // The test deals 18 fall damage aimed at the left foot alone, yet it expects both feet to
        // end up comminuted.
        DamageDistribution.handleDamageTaken(new DirectDamageDistributionAlgorithm(EnumPlayerPart.LEFT_FOOT, true), model, 18,
                p, p.damageSources().fall(), false, false);
        InjuryState s = p.getData(InjuryData.STATE);
        h.assertTrue(s.get(Region.LEFT_FOOT).effectiveFracture() == FractureType.COMMINUTED
                && s.get(Region.RIGHT_FOOT).effectiveFracture() == FractureType.COMMINUTED, "Hard fall shatters load-bearing bones");
        for (EnumPlayerPart part : EnumPlayerPart.values()) h.assertTrue(model.getFromEnum(part).currentHealth == model.getFromEnum(part).getMaxHealth(), "Legacy health unchanged");
        h.succeed();
    }

    @GameTest(template = "empty")
    public static void legacyModelTickCannotKillFromAnEmptyLimbPool(GameTestHelper h) {
        FakePlayer p = FakePlayerFactory.get(h.getLevel(), new GameProfile(UUID.randomUUID(), "legacy-bypass-test"));
        AbstractPlayerDamageModel m = CommonUtils.getDamageModel(p);
        // An empty head pool would normally count as fatal, but the tick is expected to refill it
        // to max and keep the player alive.
        m.getFromEnum(EnumPlayerPart.HEAD).currentHealth = 0;
        AttributeInstance movement = p.getAttribute(Attributes.MOVEMENT_SPEED);
        ResourceLocation legacy = ResourceLocation.fromNamespaceAndPath("firstaid", "unconscious");
        ResourceLocation external = ResourceLocation.fromNamespaceAndPath("test", "other_mod");
        // A -1 total multiplier under the firstaid:unconscious id stands in for the legacy
        // penalty, and the test.other_mod modifier checks that other mods' modifiers survive.
        movement.addTransientModifier(new AttributeModifier(legacy, -1, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
        movement.addTransientModifier(new AttributeModifier(external, 0.1, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
        m.tick(h.getLevel(), p);
        h.assertTrue(p.isAlive() && m.getFromEnum(EnumPlayerPart.HEAD).currentHealth == m.getFromEnum(EnumPlayerPart.HEAD).getMaxHealth(),
                "Legacy health no longer determines death");
        h.assertTrue(!movement.hasModifier(legacy) && movement.hasModifier(external),
                "Only First Aid unconscious penalties are removed");
        h.succeed();
    }

    @GameTest(template = "empty")
    public static void fatalPhysiologyUsesTheNormalDeathOrExternalRescueEvent(GameTestHelper h) {
        FakePlayer p = FakePlayerFactory.get(h.getLevel(), new GameProfile(UUID.randomUUID(), "injury-death-test"));
        // With blood at zero, even 1 point of injury-only damage is expected to be fatal.
        p.getData(InjuryData.STATE).blood = 0;
        InjuryOnlyDamage.apply(p, p.damageSources().generic(), 1);
        // Either outcome passes, so the test also works when another mod catches the death and
        // puts the player in a downed state.
        h.assertTrue(!p.isAlive() || PlayerCompatibility.downed(p), "Fatal physiology reaches death or an external mod's rescue flow");
        h.succeed();
    }

    @GameTest(template = "empty")
    public static void diagnosticsHaveRecipes(GameTestHelper h) {
        // Each diagnostic item needs a recipe under the mod's own namespace.
        for (String item : new String[]{"pulse_probe", "ultrasound_scanner"})
            h.assertTrue(h.getLevel().getRecipeManager().byKey(BelraVia.id(item)).isPresent(), "Diagnostic recipe exists");
        h.succeed();
    }
}
