/*
 * Game tests for the injury and care mod, run by the server's game test framework. Most tests
 * build one or two players whose First Aid body parts start at full health. They give a left-hand
 * wound and dressings, start a care session with DiagramCare.start, and advance it with pulse and
 * tick calls scheduled through the test helper. They then assert on inventory counts and fields of
 * the per-player InjuryData.STATE attachment. The rest check save and load of InjuryState, recipe
 * registration for recovery supplies, and the injuries command tree.
 */
package dev.belravia.test;

import com.mojang.authlib.GameProfile;

import dev.belravia.DiagramCare;
import dev.belravia.InjuryData;
import dev.belravia.BelraVia;
import dev.belravia.RecoverySupplies;
import dev.belravia.compat.PhysicalCare;
import dev.belravia.core.Injury;
import dev.belravia.core.InjuryState;
import dev.belravia.core.Medicine;
import dev.belravia.core.Organ;
import dev.belravia.core.Region;

import ichttt.mods.firstaid.api.damagesystem.AbstractPlayerDamageModel;
import ichttt.mods.firstaid.api.enums.EnumPlayerPart;
import ichttt.mods.firstaid.common.util.CommonUtils;

import java.util.UUID;

import net.minecraft.commands.Commands;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ClientInformation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.vehicle.Boat;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.util.FakePlayer;
import net.neoforged.neoforge.common.util.FakePlayerFactory;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/**
 * The holder groups these tests under the model_injuries namespace; with prefixing off, the
 * template name "empty" is used as written rather than prefixed with the class name.
 */
@GameTestHolder("model_injuries")
@PrefixGameTestTemplate(false)
public final class RecoveryGameTests {
    /**
     * Places a fake player offset along x from block (1,2,1) of the test structure. The loop
     * raises every First Aid part to its maximum, so no test starts with leftover damage. A fresh
     * random UUID per call keeps two players in one test from sharing a profile.
     */
    private static ServerPlayer player(GameTestHelper h, double offset) {
        FakePlayer p = FakePlayerFactory.get(h.getLevel(),
                new GameProfile(UUID.randomUUID(), "diagram-test"));
        p.setPos(h.absoluteVec(new Vec3(1.0 + offset, 2.0, 1.0)));
        AbstractPlayerDamageModel model = CommonUtils.getDamageModel(p);
        for (EnumPlayerPart part : EnumPlayerPart.values())
            model.getFromEnum(part).currentHealth = model.getFromEnum(part).getMaxHealth();
        return p;
    }

    /**
     * Builds a real ServerPlayer instead of a FakePlayer, which the vehicle test relies on to
     * board a boat. The connection of a fake player with the same profile is assigned, so code
     * that reads p.connection finds one. Health is reset the same way as in player.
     */
    private static ServerPlayer rider(GameTestHelper h, double offset) {
        GameProfile profile = new GameProfile(UUID.randomUUID(), "vehicle-care-test");
        ServerPlayer p = new ServerPlayer(h.getLevel().getServer(), h.getLevel(), profile,
                ClientInformation.createDefault());
        p.connection = FakePlayerFactory.get(h.getLevel(), profile).connection;
        p.setPos(h.absoluteVec(new Vec3(1.0 + offset, 2.0, 1.0)));
        AbstractPlayerDamageModel model = CommonUtils.getDamageModel(p);
        for (EnumPlayerPart part : EnumPlayerPart.values())
            model.getFromEnum(part).currentHealth = model.getFromEnum(part).getMaxHealth();
        return p;
    }

    /**
     * Gives the player a left-hand wound of 1 and two dressings in slot 0, the slot every start
     * call below uses. Tests that need an unwounded actor clear the wound again afterwards.
     */
    private static void bandage(ServerPlayer p) {
        p.getData(InjuryData.STATE).get(Region.LEFT_HAND).wound = 1;
        p.getInventory().setItem(0, new ItemStack(BelraVia.DRESSING.get(), 2));
    }

    /**
     * Schedules one callback on each tick from 1 to ticks. Each callback sends a pulse before the
     * tick, so the session sees a continuous hover. The final callback runs done after its own
     * pulse and tick; for ticks = 61, done runs at delay 61. The copy t exists because the lambda
     * needs an effectively final value.
     */
    private static void drive(GameTestHelper h, ServerPlayer p, int ticks, Runnable done) {
        for (int n = 1; n <= ticks; n++) {
            int t = n;
            h.runAfterDelay(n, () -> {
                DiagramCare.pulse(p);
                DiagramCare.tick(p);
                if (t == ticks) done.run();
            });
        }
    }

    @GameTest(template = "empty", timeoutTicks = 100)
    public static void hoverCareWaitsConsumesOnceAndUpdatesOnlyPatient(GameTestHelper h) {
        ServerPlayer actor = player(h, 0), target = player(h, 0.6);
        // The actor's own wound is cleared, so only the target is a valid patient and any dressing
        // change must land on the target.
        bandage(actor); actor.getData(InjuryData.STATE).get(Region.LEFT_HAND).wound = 0;
        target.getData(InjuryData.STATE).get(Region.LEFT_HAND).wound = 1;
        // The target stands 0.6 blocks away, close enough for start to accept it.
        h.assertTrue(DiagramCare.start(actor, target, Region.LEFT_HAND, 0), "Valid nearby care starts");
        // One immediate pulse and tick must neither use a dressing nor dress the wound, showing
        // that completion waits for the timer.
        DiagramCare.pulse(actor); DiagramCare.tick(actor);
        h.assertTrue(actor.getInventory().getItem(0).getCount() == 2
                        && target.getData(InjuryData.STATE).get(Region.LEFT_HAND).dressingSeconds == 0,
                "No immediate consumption or treatment");
        // Sixty-one driven ticks finish the session; the timeout of 100 leaves room for that.
        drive(h, actor, 61, () -> {
            h.assertTrue(actor.getInventory().getItem(0).getCount() == 1
                            && target.getData(InjuryData.STATE).get(Region.LEFT_HAND).dressingSeconds > 0,
                    "Completes once after server timer");
            h.assertTrue(actor.getData(InjuryData.STATE).get(Region.LEFT_HAND).dressingSeconds == 0, "Actor is unchanged");
            // An extra tick after completion must not take a second dressing.
            DiagramCare.tick(actor);
            h.assertTrue(actor.getInventory().getItem(0).getCount() == 1, "Cannot replay completion");
            h.succeed();
        });
    }

    @GameTest(template = "empty", timeoutTicks = 40)
    public static void missingHoverPulsesCancelWithoutConsumption(GameTestHelper h) {
        ServerPlayer p = player(h, 0); bandage(p); h.assertTrue(DiagramCare.start(p, p, Region.LEFT_HAND, 0), "Starts");
        // No pulse is ever sent, so after 12 ticks the tick call must find the session gone, with
        // both dressings kept and no dressing time applied.
        h.runAfterDelay(12, () -> { DiagramCare.tick(p); h.assertTrue(!DiagramCare.active(p) && p.getInventory().getItem(0).getCount() == 2
                        && p.getData(InjuryData.STATE).get(Region.LEFT_HAND).dressingSeconds == 0,
                "Lost hover cancels cleanly"); h.succeed(); });
    }

    @GameTest(template = "empty")
    public static void movementDamageAndSlotSwapCancelWithoutApplying(GameTestHelper h) {
        ServerPlayer p = player(h, 0); bandage(p); DiagramCare.start(p, p, Region.LEFT_HAND, 0);
        // The three cancel cases run in sequence; start is called again before each. Moving one
        // block counts as movement.
        p.setPos(p.position().add(1, 0, 0)); DiagramCare.tick(p); h.assertTrue(!DiagramCare.active(p), "Movement cancels");
        // Raising damageRevision after start is how this test signals damage taken during the
        // session.
        DiagramCare.start(p, p, Region.LEFT_HAND, 0); p.getData(InjuryData.STATE).damageRevision++; DiagramCare.tick(p);
        h.assertTrue(!DiagramCare.active(p), "Damage cancels");
        // Replacing the dressings in slot 0 with a splint changes the held item under the session.
        DiagramCare.start(p, p, Region.LEFT_HAND, 0); p.getInventory().setItem(0, new ItemStack(BelraVia.SPLINT.get()));
        DiagramCare.tick(p); h.assertTrue(!DiagramCare.active(p)
                && p.getData(InjuryData.STATE).get(Region.LEFT_HAND).dressingSeconds == 0, "Inventory swap cancels"); h.succeed();
    }

    @GameTest(template = "empty")
    public static void invalidSlotsWrongSitesAndDistantPatientsAreRejected(GameTestHelper h) {
        ServerPlayer p = player(h, 0), far = player(h, 10); bandage(p); far.getData(InjuryData.STATE).get(Region.LEFT_HAND).wound = 1;
        // Slot -1 and slot 999 fall outside the inventory, and a patient 10 blocks away is out of
        // reach; each start must return false.
        h.assertTrue(!DiagramCare.start(p, p, Region.LEFT_HAND, -1)
                        && !DiagramCare.start(p, p, Region.LEFT_HAND, 999)
                        && !DiagramCare.start(p, far, Region.LEFT_HAND, 0),
                "Packets cannot select invalid or unreachable inventory/targets");
        p.getInventory().setItem(0, new ItemStack(BelraVia.MEDICINES.get(Medicine.BLOOD_IV).get()));
        p.getData(InjuryData.STATE).blood = 40;
        // With low blood, a blood IV is refused at the chest site. At the left forearm it is
        // refused because the left-hand wound from bandage is still open. The IV test below
        // accepts the same forearm site when no wound exists.
        h.assertTrue(!DiagramCare.start(p, p, Region.CHEST, 0)
                        && !DiagramCare.start(p, p, Region.LEFT_FOREARM, 0),
                "Wrong IV site and uncontrolled bleeding rejected");
        // This state has no wounds, only a left-lung severity of 0.5. needed must still report
        // saline at the forearm and a nutrition pack at the abdomen as useful.
        InjuryState isolated = new InjuryState();
        isolated.organ(Organ.LEFT_LUNG).severity = .5f;
        h.assertTrue(RecoverySupplies.needed(isolated, Region.LEFT_FOREARM,
                        new ItemStack(BelraVia.MEDICINES.get(Medicine.SALINE_IV).get()))
                        && RecoverySupplies.needed(isolated, Region.ABDOMEN,
                        new ItemStack(BelraVia.MEDICINES.get(Medicine.NUTRITION_PACK).get())),
                "Recovery support recognizes isolated internal organ injuries");
        h.succeed();
    }

    @GameTest(template = "empty", timeoutTicks = 160)
    public static void ivTakesLongerAndActivatesACourseWithoutInstantBloodRepair(GameTestHelper h) {
        ServerPlayer p = player(h, 0); p.getData(InjuryData.STATE).blood = 40;
        p.getInventory().setItem(0, new ItemStack(BelraVia.MEDICINES.get(Medicine.BLOOD_IV).get(), 2));
        h.assertTrue(DiagramCare.start(p, p, Region.LEFT_FOREARM, 0), "IV can start at appropriate site");
        // At 60 ticks the IV, which is also driven from tick 1, must not yet have started a course
        // or used a bag.
        h.runAfterDelay(60, () -> h.assertTrue(!p.getData(InjuryData.STATE).active(Medicine.BLOOD_IV)
                        && p.getInventory().getItem(0).getCount() == 2,
                "Three seconds is too early for IV"));
        // After 121 ticks one bag is used and the BLOOD_IV course is active, but blood stays at
        // 40, so any refill must come from the course over time.
        drive(h, p, 121, () -> {
            h.assertTrue(p.getData(InjuryData.STATE).active(Medicine.BLOOD_IV)
                            && p.getInventory().getItem(0).getCount() == 1
                            && p.getData(InjuryData.STATE).blood == 40,
                    "IV activates gradually without instant refill");
            // A second start at the same site is refused while the course runs.
            h.assertTrue(!DiagramCare.start(p, p, Region.LEFT_FOREARM, 0), "Active infusion cannot stack");
            h.succeed();
        });
    }

    @GameTest(template = "empty", timeoutTicks = 100)
    public static void diagramCareSurvivesSharedVehicleTranslation(GameTestHelper h) {
        ServerPlayer actor = rider(h, 0), target = rider(h, .6);
        bandage(actor); actor.getData(InjuryData.STATE).get(Region.LEFT_HAND).wound = 0;
        target.getData(InjuryData.STATE).get(Region.LEFT_HAND).wound = 1;
        // The boat is placed at the actor's position so both riders can board it with forced
        // mounting.
        Boat boat = new Boat(EntityType.BOAT, h.getLevel()); boat.setPos(actor.position());
        h.assertTrue(actor.startRiding(boat, true) && target.startRiding(boat, true),
                "Both real server players must board the shared vehicle");
        // The anchor is captured before start and must report a vehicle frame.
        PhysicalCare.Anchor anchor = PhysicalCare.capture(actor, target);
        h.assertTrue(anchor != null && anchor.vehicle(), "Care must capture the vehicle frame");
        h.assertTrue(DiagramCare.start(actor, target, Region.LEFT_HAND, 0), "Shared vehicle care starts");
        Vec3 move = new Vec3(0, 3, 0);
        boat.setPos(boat.position().add(move));
        // Boat and both players move by the same 3 blocks, keeping their relative offset. A move
        // of one player alone cancels the session, as shown in the movement test.
        actor.setPos(actor.position().add(move)); target.setPos(target.position().add(move));
        DiagramCare.pulse(actor); DiagramCare.tick(actor);
        h.assertTrue(DiagramCare.active(actor), "Moving together retains the session");
        drive(h, actor, 61, () -> {
            h.assertTrue(target.getData(InjuryData.STATE).get(Region.LEFT_HAND).dressingSeconds > 0
                            && actor.getInventory().getItem(0).getCount() == 1,
                    "Moving-frame care still completes once");
            h.succeed();
        });
    }

    @GameTest(template = "empty")
    public static void newTissuesAndSupportsRoundTripWithSafeOldDefaults(GameTestHelper h) {
        InjuryState s = new InjuryState(); Injury i = s.get(Region.LEFT_KNEE);
        i.tendonDamage = .5f; i.ligamentDamage = .4f; i.cleanSeconds = 100; i.closureSeconds = 200;
        i.compressionSeconds = 300; i.coldSeconds = 100; i.braceSeconds = 500;
        i.tendonSupportSeconds = 600; i.rehabSeconds = 200; s.takeMedicine(Medicine.OXYGEN_KIT);
        // A save followed by load must keep every knee field and the OXYGEN_KIT course.
        InjuryState copy = InjuryData.load(InjuryData.save(s)); Injury c = copy.get(Region.LEFT_KNEE);
        h.assertTrue(c.tendonDamage == .5f && c.ligamentDamage == .4f && c.cleanSeconds == 100
                        && c.closureSeconds == 200 && c.compressionSeconds == 300 && c.coldSeconds == 100
                        && c.braceSeconds == 500 && c.tendonSupportSeconds == 600 && c.rehabSeconds == 200
                        && copy.active(Medicine.OXYGEN_KIT),
                "New injury/support fields persist");
        // An empty tag must load as zeroed fields with no active course.
        InjuryState old = InjuryData.load(new CompoundTag());
        h.assertTrue(old.get(Region.LEFT_KNEE).tendonDamage == 0 && old.get(Region.LEFT_KNEE).braceSeconds == 0
                        && !old.active(Medicine.BLOOD_IV),
                "Old data does not invent injuries or courses");
        CompoundTag bad = new CompoundTag(), part = new CompoundTag();
        // Malformed values under the left_knee key are bounded on load: NaN tendon damage becomes
        // 0, ligament damage 9 becomes 1, a brace of Integer.MAX_VALUE becomes 1200 and a rehab
        // value of -9 becomes 0.
        part.putFloat("TendonDamage", Float.NaN); part.putFloat("LigamentDamage", 9); part.putInt("Brace", Integer.MAX_VALUE); part.putInt("Rehab", -9);
        bad.put("left_knee", part);
        Injury bounded = InjuryData.load(bad).get(Region.LEFT_KNEE);
        h.assertTrue(bounded.tendonDamage == 0 && bounded.ligamentDamage == 1 && bounded.braceSeconds == 1200 && bounded.rehabSeconds == 0,
                "Malformed fields stay bounded");
        h.succeed();
    }

    @GameTest(template = "empty")
    public static void everyNewLocalSupplyHasARecipeAndRegisteredResult(GameTestHelper h) {
        for (var entry : BelraVia.RECOVERY_TREATMENTS.entrySet()) {
            // Each entry's recipe is looked up by its id; orElseThrow makes a missing recipe fail
            // the test by throwing.
            var recipe = h.getLevel().getRecipeManager().byKey(BelraVia.id(entry.getKey().key())).orElseThrow();
            h.assertTrue(recipe.value().getResultItem(h.getLevel().registryAccess()).is(entry.getValue().get()),
                    "Recipe result must match " + entry.getKey());
        }
        h.succeed();
    }

    @GameTest(template = "empty")
    public static void newTissueCommandsAndVersionAreRegistered(GameTestHelper h) {
        ServerPlayer p = player(h, 0);
        Commands commands = h.getLevel().getServer().getCommands();
        // Permission level 2 is granted so the injuries subcommands accept this source.
        var source = p.createCommandSourceStack().withPermission(2);
        commands.performPrefixedCommand(source, "injuries destroy tendon left_forearm");
        commands.performPrefixedCommand(source, "injuries destroy ligament left_knee");
        // destroy sets the named tissue to 1 at the given region only.
        h.assertTrue(p.getData(InjuryData.STATE).get(Region.LEFT_FOREARM).tendonDamage == 1
                        && p.getData(InjuryData.STATE).get(Region.LEFT_KNEE).ligamentDamage == 1,
                "New isolated commands work");
        // restore resets only the named tissue; the ligament damage on the knee must stay at 1.
        commands.performPrefixedCommand(source, "injuries restore tendon left_forearm");
        h.assertTrue(p.getData(InjuryData.STATE).get(Region.LEFT_FOREARM).tendonDamage == 0
                        && p.getData(InjuryData.STATE).get(Region.LEFT_KNEE).ligamentDamage == 1,
                "Restores stay isolated");
        // The version command is only run; its output is not checked.
        commands.performPrefixedCommand(source, "injuries version");
        h.succeed();
    }

}
