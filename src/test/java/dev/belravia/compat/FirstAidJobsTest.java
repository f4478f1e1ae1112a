/*
 * Exercises the First Aid compatibility layer through the shared TestHost: body-volume hitboxes
 * for projectiles and melee reach, First Aid's morphine and bandage under the mod's care rules,
 * the compatibility and diagnostics commands, and First Aid's health mode. The tests share one
 * host and its InjuryConfig.INJURY_ONLY setting, which healthMode turns off only for the body it
 * runs. hurtable waits out spawn protection before any damage, and aim places an attacker so the
 * direction of a hit picks the body part struck. Body totals are checked against 34, the full sum
 * of a fresh player's First Aid parts as these tests expect it.
 */
package dev.belravia.compat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.belravia.DiagramCare;
import dev.belravia.InjuryConfig;
import dev.belravia.InjuryData;
import dev.belravia.TestHost;
import dev.belravia.core.InjuryState;
import dev.belravia.core.PainMedication;
import dev.belravia.core.Region;

import ichttt.mods.firstaid.api.enums.EnumPlayerPart;
import ichttt.mods.firstaid.api.event.FirstAidLivingDamageEvent;
import ichttt.mods.firstaid.common.damagesystem.PlayerDamageModel;
import ichttt.mods.firstaid.common.util.CommonUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;

import org.junit.jupiter.api.Test;

import standin.Host;

/** First Aid's jobs driven through the host: hitboxes, its supplies, its health mode and the reports. */
class FirstAidJobsTest {
    private static ItemStack supply(String key, int count) {
        // Looks up an item in First Aid's namespace by its registry key.
        return new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.fromNamespaceAndPath("firstaid", key)), count);
    }

    /** Holds use with the item until the use finishes. */
    private static void take(Host host, ServerPlayer player, ItemStack stack) {
        player.setItemInHand(InteractionHand.MAIN_HAND, stack);
        host.useItem(player, InteractionHand.MAIN_HAND);
        // Forty ticks, two seconds, is long enough for the uses in these tests to finish.
        host.tick(40);
    }

    /** Joined players, past the spawn protection that keeps fresh players from being hurt. */
    private static ServerPlayer[] hurtable(int count) {
        ServerPlayer[] players = new ServerPlayer[count];
        for (int i = 0; i < count; i++) players[i] = TestHost.join();
        // Sixty ticks carry all the new players past spawn protection at once.
        TestHost.get().tick(60);
        return players;
    }

    /** Runs the body in First Aid health mode (injury-only off), restoring the setting after. */
    private static void healthMode(Runnable body) {
        InjuryConfig.INJURY_ONLY.set(false);
        try {
            body.run();
        } finally {
            // Restoring in finally keeps a failed assertion from leaving later tests in health
            // mode.
            InjuryConfig.INJURY_ONLY.set(true);
        }
    }

    private static float health(ServerPlayer player, EnumPlayerPart part) {
        // Reads the part's current health from First Aid's damage model for the player.
        return CommonUtils.getDamageModel(player).getFromEnum(part).currentHealth;
    }

    private static float total(ServerPlayer player) {
        float sum = 0;
        // For a fresh player the sum is 34, the baseline the health-mode tests subtract from.
        for (EnumPlayerPart part : EnumPlayerPart.values()) sum += health(player, part);
        return sum;
    }

    /** The attacker stands two blocks in front of the target, eyes level with the given point of its body, looking at it. */
    private static void aim(ServerPlayer attacker, ServerPlayer target, double x, double height) {
        // A fixed body yaw keeps the sideways offset x on the same side of the body in every call.
        target.yBodyRot = 0f;
        // Puts the attacker x blocks to the side and 2 blocks along +z, lowered by its eye height
        // so the eyes sit at the given fraction of the target's height; .455 puts them at 45.5% of
        // it.
        attacker.setPos(target.position().add(x, target.getBbHeight() * height - attacker.getEyeHeight(), 2));
        // A yaw of 180 faces back along -z, toward the target.
        attacker.setYRot(180f);
        attacker.setXRot(0f);
    }

    @Test
    void projectilesPickingAndTheServersReachCheckOnAnAttackUseTheBodyVolumes() {
        Host host = TestHost.get();
        ServerPlayer p = TestHost.join(), attacker = TestHost.join();
        // Sixty ticks pass spawn protection before any hit.
        host.tick(60);
        p.setPos(new Vec3(50, 64, 50));
        p.yBodyRot = 0f;
        // at x +0.40 the ray passes beside the vanilla box (half-width 0.30) through the left hand
        Vec3 a = p.position().add(.40, p.getBbHeight() * .455, 2), b = a.add(0, 0, -4);
        Arrow arrow = new Arrow(EntityType.ARROW, host.level);
        arrow.setPos(a);
        // The segment's box has no width along x or y, so a small inflate gives the entity search
        // a volume.
        AABB query = new AABB(a, b).inflate(0.02);
        EntityHitResult shot = ProjectileUtil.getEntityHitResult(host.level, arrow, a, b, query, e -> e == p, 0f);
        EntityHitResult pick = ProjectileUtil.getEntityHitResult(arrow, a, b, query, e -> e == p, 100.0);
        // Both lookup paths find the player, though the ray misses the plain box.
        assertSame(p, shot.getEntity());
        assertSame(p, pick.getEntity());

        // the server takes a hit up to a block beyond reach: the plain box is past that, the left arm is not
        double reach = attacker.entityInteractionRange() + 1;
        // The attacker's eyes sit 0.5 + reach - 0.05 from the body's centre at arm height; the
        // plain box edge is 0.3 out, so its distance is reach + 0.15, past the limit checked next,
        // while the arm still reaches.
        attacker.setPos(p.position().add(0.5 + reach - 0.05, p.getBbHeight() * 0.690 - attacker.getEyeHeight(), 0));
        assertTrue(p.getBoundingBox().distanceToSqr(attacker.getEyePosition()) > reach * reach);
        attacker.attack(p);
        // A revision of 1 shows the first hit was recorded.
        assertEquals(1, p.getData(InjuryData.STATE).damageRevision, "the hit on the arm lands");
        // an amputated arm neither extends reach nor takes the shot
        p.getData(InjuryData.STATE).amputate(Region.LEFT_UPPER_ARM);
        // Ticks let the amputation take effect on the body volumes.
        host.tick(20);
        int revision = p.getData(InjuryData.STATE).damageRevision;
        attacker.attack(p);
        // An unchanged revision means the attack was rejected.
        assertEquals(revision, p.getData(InjuryData.STATE).damageRevision, "out of reach");
        Vec3 arm = p.position().add(.40, p.getBbHeight() * .690, 2);
        // A ray at arm height through where the arm was now finds nothing.
        assertNull(ProjectileUtil.getEntityHitResult(host.level, arrow, arm, arm.add(0, 0, -4),
                new AABB(arm, arm.add(0, 0, -4)).inflate(0.02), e -> e == p, 0f));
    }

    @Test
    void firstAidMorphineHeldToTheEndStartsTheCourseOnce() {
        Host host = TestHost.get();
        ServerPlayer p = TestHost.join();
        InjuryState state = p.getData(InjuryData.STATE);
        ItemStack morphine = supply("morphine", 2);
        take(host, p, morphine);
        // One of the two doses is spent.
        assertEquals(1, morphine.getCount());
        assertEquals(PainMedication.Dose.MORPHINE, state.painMedication.dose);
        // First Aid's morphine onset: its activation delay in seconds
        assertTrue(p.actionBarMessages.contains("Morphine taking effect in " + PlayerDamageModel.getMorphineActivationDelay() / 20
                + "s. Pain relief does not repair injury."), p.actionBarMessages::toString);
        // a second dose while the first is pending is refused at the start of use: nothing spent
        take(host, p, morphine);
        assertFalse(p.isUsingItem());
        assertEquals(1, morphine.getCount());
    }

    @Test
    void firstAidBandageDressesAWoundThroughTheBodyDiagram() {
        Host host = TestHost.get();
        ServerPlayer p = TestHost.join();
        InjuryState state = p.getData(InjuryData.STATE);
        state.get(Region.LEFT_HAND).wound = 1.0F;
        state.get(Region.RIGHT_HAND).wound = 1.0F;
        ItemStack bandage = supply("bandage", 2);
        p.getInventory().setItem(0, bandage);
        // Starts care with the player as both carer and patient, using slot 0; a true return means
        // the care began.
        assertTrue(DiagramCare.start(p, p, Region.LEFT_HAND, 0));
        // the client pulses while the player holds the supply over the wound
        for (int tick = 0; tick < 70 && DiagramCare.active(p); tick++) {
            DiagramCare.pulse(p);
            host.tick();
        }
        assertTrue(state.get(Region.LEFT_HAND).dressingSeconds > 0);
        // Finishing the dressing spends one of the two bandages.
        assertEquals(1, bandage.getCount());
        // in First Aid health mode its bandage is First Aid's again, not the mod's dressing
        healthMode(() -> assertFalse(DiagramCare.start(p, p, Region.RIGHT_HAND, 0)));
    }

    @Test
    void compatibilityAndDiagnosticsReportFirstAidArmorAndTheLastHits() {
        Host host = TestHost.get();
        ServerPlayer p = hurtable(1)[0];
        // Operator status lets the player run the injuries commands.
        host.server.getPlayerList().ops.add(p.getUUID());
        p.setItemSlot(EquipmentSlot.HEAD, new ItemStack(Items.IRON_HELMET));
        // Paper in the chest slot is what the diagnostics report as unverified protection.
        p.setItemSlot(EquipmentSlot.CHEST, new ItemStack(Items.PAPER));
        // A generic hit gives the diagnostics a last impact source to report.
        p.hurt(p.damageSources().generic(), 2f);
        host.command(p, "/injuries compatibility");
        assertTrue(p.chatMessages.stream().anyMatch(line -> line.startsWith("First Aid: ") && line.endsWith(" — available")), p.chatMessages::toString);
        // Clearing the chat leaves only the diagnostics lines for the checks below.
        p.chatMessages.clear();
        host.command(p, "/injuries diagnostics");
        List<String> lines = p.chatMessages;
        assertTrue(lines.stream().anyMatch(line -> line.startsWith("First Aid: ")), lines::toString);
        assertTrue(lines.stream().anyMatch(line -> line.startsWith("head: ") && line.endsWith(" — armor/toughness attributes detected; default coverage")), lines::toString);
        assertTrue(lines.stream().anyMatch(line -> line.startsWith("chest: ") && line.contains("no exposed armor attributes")), lines::toString);
        assertTrue(lines.contains("Unverified protection: minecraft:paper. Hidden/custom armor systems may need an adapter."), lines::toString);
        assertTrue(lines.stream().anyMatch(line -> line.startsWith("Observed impact source: generic")), lines::toString);
    }

    @Test
    void healthModeFirstAidPartsTakeTheHitAndItsLossesBecomeInjuries() {
        healthMode(() -> {
            ServerPlayer p = hurtable(1)[0];
            InjuryState state = p.getData(InjuryData.STATE);
            float before = total(p);
            p.hurt(p.damageSources().generic(), 3f);
            // First Aid's parts lose exactly the 3 points while vanilla health stays at 20.
            assertEquals(before - 3f, total(p), 1e-4);
            assertEquals(20f, p.getHealth());
            assertTrue(state.damageRevision > 0);
            boolean injured = false;
            // The loss must show up as a bruise or wound on at least one region.
            for (Region region : Region.values()) injured |= state.get(region).bruise > 0 || state.get(region).wound > 0;
            assertTrue(injured);
        });
    }

    @Test
    void healthModeDrowningOnlyInterruptsTreatmentAndPartsHealEachSecond() {
        healthMode(() -> {
            Host host = TestHost.get();
            ServerPlayer p = hurtable(1)[0];
            InjuryState state = p.getData(InjuryData.STATE);
            // A selected region lets the test see drowning clear the selection.
            state.selected = Region.LEFT_HAND.ordinal();
            int revision = state.damageRevision;
            p.hurt(new DamageSource(p.level().registryAccess().registryOrThrow(Registries.DAMAGE_TYPE)
                    .getHolderOrThrow(DamageTypes.DROWN)), 2f);
            // Drowning still lowers the parts' total below the full 34.
            assertTrue(total(p) < 34f);
            assertEquals(revision + 1, state.damageRevision);
            assertEquals(-1, state.selected);
            // Drowning counts as a hit and clears the selection but leaves no bruise or wound on
            // any region.
            for (Region region : Region.values()) assertEquals(0f, state.get(region).bruise + state.get(region).wound);
            // fed and not bleeding: a damaged part heals a little every second
            float head = health(p, EnumPlayerPart.HEAD);
            // Capping the head at 2 leaves it room to heal during the next second.
            CommonUtils.getDamageModel(p).getFromEnum(EnumPlayerPart.HEAD).currentHealth = head = Math.min(head, 2f);
            // Twenty ticks is one second of healing.
            host.tick(20);
            assertTrue(health(p, EnumPlayerPart.HEAD) > head);
        });
    }

    @Test
    void healthModeHitsLandOnThePartStruck() {
        healthMode(() -> {
            ServerPlayer[] players = hurtable(2);
            ServerPlayer p = players[0], attacker = players[1];
            // Aims at the left hand: 0.40 to the side at 45.5% of the body's height.
            aim(attacker, p, .40, .455);
            p.hurt(p.damageSources().playerAttack(attacker), 3f);
            assertEquals(1f, health(p, EnumPlayerPart.LEFT_ARM), 1e-4);
            // The left arm ends at 1 after the 3-point hit, and the body total drops from 34 to
            // 31.
            assertEquals(31f, total(p), 1e-4);
            assertTrue(p.getData(InjuryData.STATE).get(Region.LEFT_HAND).bruise > 0);
            // an arrow whose last step crossed the right hand, then the hip and thigh behind it
            Arrow arrow = new Arrow(EntityType.ARROW, p.level());
            Vec3 front = p.position().add(-.40, p.getBbHeight() * .455, 2);
            // teleportTo also moves the arrow's previous position and setPos only its current one,
            // so its last step runs from 2 blocks in front to 2 behind along x -0.40.
            arrow.teleportTo(front.x, front.y, front.z);
            arrow.setPos(front.add(0, 0, -4));
            // Clearing the invulnerability window lets the second hit land right after the first.
            p.invulnerableTime = 0;
            p.hurt(p.damageSources().arrow(arrow, attacker), 2f);
            assertTrue(health(p, EnumPlayerPart.RIGHT_ARM) < 4f);
            assertEquals(29f, total(p), 1e-4);
            // The arrow takes 2 more points (31 to 29), and the head and left leg still total 8,
            // untouched by either hit.
            assertEquals(8f, health(p, EnumPlayerPart.HEAD) + health(p, EnumPlayerPart.LEFT_LEG));
            // a landing is taken by the feet
            ServerPlayer q = hurtable(1)[0];
            q.causeFallDamage(5f, 1f, q.damageSources().fall());
            // A landing with fall distance 5 costs 2 points of the 34, and the head and body total
            // is checked to show they were spared.
            assertEquals(32f, total(q), 1e-4);
            assertEquals(10f, health(q, EnumPlayerPart.HEAD) + health(q, EnumPlayerPart.BODY), 1e-4);
        });
    }

    @Test
    void healthModeArmorThatStopsPartOfAHitBruisesUnderIt() {
        healthMode(() -> {
            ServerPlayer[] players = hurtable(3);
            ServerPlayer p = players[0], bare = players[1], attacker = players[2];
            // Only p wears the chestplate; bare takes the same hit as a control.
            p.setItemSlot(EquipmentSlot.CHEST, new ItemStack(Items.NETHERITE_CHESTPLATE));
            // what the armor absorbed in each hit, as the mod's damage listener reads it
            Map<ServerPlayer, Float> contusion = new HashMap<>();
            // Records, for each First Aid damage event on the two targets, the contusion the mod's
            // armor model gives for a blunt hit to the chest.
            NeoForge.EVENT_BUS.addListener((FirstAidLivingDamageEvent event) -> {
                if (event.getEntity() instanceof ServerPlayer hit && (hit == p || hit == bare)) contusion.put(hit, ArmorImpacts
                        .response(hit, event.getSource(), EquipmentSlot.CHEST, InjuryState.Kind.BLUNT).contusion());
            });
            for (ServerPlayer target : List.of(p, bare)) {
                // Aims at the chest: centred, at 60% of the body's height.
                aim(attacker, target, 0, .60);
                target.hurt(target.damageSources().playerAttack(attacker), 6f);
            }
            // Points lost out of the full 34.
            float lost = 34f - total(p);
            assertTrue(lost > 0 && lost < 6f, "the chestplate took part of the hit: " + lost);
            // Netherite turns part of the absorbed hit into a contusion of about 0.056; bare skin
            // gives none.
            assertEquals(0.056f, contusion.get(p), 1e-3);
            assertEquals(0f, contusion.get(bare));
            assertTrue(p.getData(InjuryData.STATE).get(Region.CHEST).bruise > 0);
        });
    }

    @Test
    void firstAidUnconsciousnessIsLiftedInInjuryOnlyMode() {
        Host host = TestHost.get();
        ServerPlayer p = TestHost.join();
        p.setItemInHand(InteractionHand.MAIN_HAND, supply("painkillers", 1));
        healthMode(() -> {
            // With health mode on, the head is set to 0 for one tick.
            CommonUtils.getDamageModel(p).getFromEnum(EnumPlayerPart.HEAD).currentHealth = 0;
            host.tick(1);
        });
        // A tick back in injury-only mode lifts the unconsciousness.
        host.tick(1);
        PlayerDamageModel model = (PlayerDamageModel) CommonUtils.getDamageModel(p);
        assertFalse(model.isUnconscious());
        // The head is back at 4, with no forced pose and movement speed at 0.1.
        assertEquals(4f, health(p, EnumPlayerPart.HEAD));
        assertNull(p.getForcedPose());
        assertEquals(0.1, p.getAttributeValue(Attributes.MOVEMENT_SPEED), 1e-9);
        host.useItem(p, InteractionHand.MAIN_HAND);
        // Item use works again, shown by the painkillers starting to be used.
        assertTrue(p.isUsingItem());
    }
}
