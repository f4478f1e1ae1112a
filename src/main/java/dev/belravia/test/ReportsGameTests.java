/*
 * Game tests in the model_injuries batch, each on the empty template, check three injury
 * behaviours: the journal and recovery notes surviving a save and load with a bounded size, an
 * armour-stopped arrow contact across the chest not recording a heart wound, and teammate
 * inspection being refused when the actor has fainted, the patient is far away, or the patient is
 * the actor. Every test builds its players through the shared helper at the bottom, which places
 * them at the same spot inside the test structure.
 */
package dev.belravia.test;

import com.mojang.authlib.GameProfile;

import dev.belravia.InjuryData;
import dev.belravia.InjuryOnlyDamage;
import dev.belravia.TeamCare;
import dev.belravia.compat.ImpactContacts;
import dev.belravia.core.InjuryJournal;
import dev.belravia.core.InjuryState;
import dev.belravia.core.Organ;
import dev.belravia.core.Region;

import java.util.UUID;

import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.util.FakePlayerFactory;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

@GameTestHolder("model_injuries")
@PrefixGameTestTemplate(false)
public final class ReportsGameTests {
    @GameTest(template = "empty")
    public static void reportPersistenceBoundsAndLegacyDefaults(GameTestHelper h) {
        var source = new InjuryState();
        // Twenty entries named test0 to test19 are added in order, each marking only the chest bit
        // (1 shifted by the chest ordinal), so loading must drop some of them.
        for (var index = 0; index < 20; index++) source.journal.add(new InjuryJournal.Entry(
                "test" + index, "part injured", 1 << Region.CHEST.ordinal(), index));
        source.recovery.restoreTrend(Region.CHEST, "Stable over the last 30s");
        source.recovery.restoreHistory("30s observation: 1 parts improving; 0 worsening.");
        var tag = InjuryData.save(source);
        var loaded = InjuryData.load(tag);
        // After the round trip the schema must read 27, only 12 of the 20 entries may remain, and
        // the first kept entry must be test19, the last one added.
        h.assertTrue(tag.getInt("Schema") == 27 && loaded.journal.entries().size() == 12
                        && loaded.journal.entries().getFirst().source().equals("test19"),
                "Recent report persists in correct bounded order");
        h.assertTrue(loaded.recovery.trend(Region.CHEST).startsWith("Stable")
                        && loaded.recovery.history().size() == 1,
                "Recovery observation sync/persistence");
        // An empty tag stands for data with no journal key, and it must load to an empty journal.
        h.assertTrue(InjuryData.load(new CompoundTag()).journal.entries().isEmpty(),
                "Old worlds start with no invented history");
        h.succeed();
    }

    @GameTest(template = "empty")
    public static void stoppedChestHitDoesNotInventAHeartWound(GameTestHelper h) {
        var player = player(h, "report-stop");
        player.setItemSlot(EquipmentSlot.CHEST, Items.IRON_CHESTPLATE.getDefaultInstance());
        var arrow = new Arrow(EntityType.ARROW, h.getLevel());
        var source = player.damageSources().arrow(arrow, player);
        // The contact line runs from two blocks on one side of the player to two blocks on the
        // other at 1.2 above the player's position, passing through their body under the iron
        // chestplate.
        ImpactContacts.begin(arrow, player, player.position().add(0.0, 1.2, 2.0),
                player.position().add(0.0, 1.2, -2.0), source);
        // The finally block closes the contact begun above even if apply throws.
        try { InjuryOnlyDamage.apply(player, source, 5.0F); }
        finally { ImpactContacts.end(); }
        var entry = player.getData(InjuryData.STATE).journal.entries().getFirst();
        h.assertTrue(entry.includes(Region.CHEST) && entry.summary().contains("Chest: armor stopped")
                        && !entry.summary().contains("Organ affected: Heart")
                        && player.getData(InjuryData.STATE).organ(Organ.HEART).severity == 0.0F,
                "Stopped chest contact records no invented heart wound; exposed contacts retain actual findings: "
                        + entry.regions() + " / " + entry.summary());
        h.succeed();
    }

    @GameTest(template = "empty")
    public static void teammateInspectionWorksWithoutHeldSupplyButRejectsRemotePatients(GameTestHelper h) {
        var actor = player(h, "inspect-actor");
        var patient = player(h, "inspect-patient");
        // The patient stands one block from the actor, and the actor's main hand starts empty.
        patient.setPos(actor.position().add(1.0, 0.0, 0.0));
        h.assertTrue(actor.getMainHandItem().isEmpty() && TeamCare.inspectAvailable(actor, patient),
                "Nearby empty-hand inspection allowed");
        // A positive faintSeconds marks the actor unconscious; it is reset to zero before the next
        // check so that check covers distance alone.
        actor.getData(InjuryData.STATE).faintSeconds = 5;
        h.assertTrue(!TeamCare.inspectAvailable(actor, patient), "Unconscious actor cannot inspect a patient");
        actor.getData(InjuryData.STATE).faintSeconds = 0;
        // At 100 blocks away the patient must be refused.
        patient.setPos(actor.position().add(100.0, 0.0, 0.0));
        h.assertTrue(!TeamCare.inspectAvailable(actor, patient), "Remote target IDs cannot open inspection");
        h.assertTrue(!TeamCare.inspectAvailable(actor, actor), "Self uses local inspection");
        h.succeed();
    }

    private static ServerPlayer player(GameTestHelper h, String name) {
        // A fresh random UUID for each call gives the actor and the patient in one test separate
        // profiles.
        var player = FakePlayerFactory.get(h.getLevel(), new GameProfile(UUID.randomUUID(), name));
        // absoluteVec turns the test-relative position into world coordinates.
        player.setPos(h.absoluteVec(new Vec3(1, 2, 1)));
        player.yBodyRot = 0.0f;
        return player;
    }
}
