/*
 * Game tests that fire fixed line segments past a fake player and compare the vanilla bounding box
 * with the segmented BodyCombatBox for the same rays. Each test gets a fresh player from player().
 * The segments start 2 blocks toward +Z of the player and run 4 blocks toward -Z, so they cross
 * the body plane. Some tests transform local points through ImpactContacts.Frame after rotation,
 * scaling or a pose change. The tests also cover amputation, vanilla ProjectileUtil, inflation, a
 * lagged target box, melee localization and server reach.
 */
package dev.belravia.test;

import com.mojang.authlib.GameProfile;

import dev.belravia.InjuryData;
import dev.belravia.compat.BodyCombatBox;
import dev.belravia.compat.ImpactContacts;
import dev.belravia.core.ContactGeometry;
import dev.belravia.core.Region;

import java.util.UUID;

import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.util.FakePlayer;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/** End-to-end checks against live player projectile and melee targeting. */
@GameTestHolder("model_injuries")
@PrefixGameTestTemplate(false)
public final class BodyHitboxGameTests {
    /**
     * A random UUID gives each call a distinct player. Body yaw 0 keeps the raw world X/Z offsets
     * used by the tests lined up with the body's sides.
     */
    private static ServerPlayer player(GameTestHelper h) {
        FakePlayer p = new FakePlayer(h.getLevel(), new GameProfile(UUID.randomUUID(), "body-hitbox-test"));
        p.setPos(h.absoluteVec(new Vec3(2, 2, 2)));
        p.yBodyRot = 0f;
        return p;
    }

    /** The ordinary rectangle misses an exposed arm that the body box hits, and empty space beside the head is no hit. */
    @GameTest(template = "empty")
    public static void segmentedBoxRegistersExposedArmAndRejectsEmptyHeadCorner(GameTestHelper h) {
        ServerPlayer p = player(h);
        AABB ordinary = p.getBoundingBox();
        BodyCombatBox box = BodyCombatBox.of(p);

        // An X offset of 0.40 is beyond the 0.3 half-width of a standard 0.6-wide player box, so
        // the vanilla clip must miss. The height of 0.455 × bbHeight is about 0.82 above the feet
        // for a 1.8-high player.
        Vec3 a = p.position().add(0.40, p.getBbHeight() * 0.455, 2.0), b = a.add(0, 0, -4.0);
        h.assertTrue(ordinary.clip(a, b).isEmpty() && box.clip(a, b).isPresent(), "Arm beyond vanilla rectangle is hittable");
        // The third argument is left at 0 here, and the assertion only checks that LEFT_HAND
        // appears among the contact's regions.
        h.assertTrue(box.contact(a, b, 0).regions().containsKey(Region.LEFT_HAND), "Collision and damage share the same part mapping");

        // Same lateral offset, but at 0.94 of the height, level with the head. The body box must
        // have no volume there even though it reaches out at arm height.
        Vec3 miss = p.position().add(0.40, p.getBbHeight() * 0.940, 2.0);
        h.assertTrue(box.clip(miss, miss.add(0, 0, -4.0)).isEmpty(), "Empty space beside head is not a body hit");
        // Checked after BodyCombatBox.of and its clips so that building and querying the combat
        // box is shown to leave the movement box untouched.
        h.assertTrue(p.getBoundingBox().equals(ordinary), "Combat tests never change movement collision");
        h.succeed();
    }

    /** Missing limbs neither occlude shots nor injure, while the torso still collides. */
    @GameTest(template = "empty")
    public static void absentLimbDoesNotCollideAndTorsoStillDoes(GameTestHelper h) {
        ServerPlayer p = player(h);
        // The amputation is applied before BodyCombatBox.of, so the box is built from the injured
        // state.
        p.getData(InjuryData.STATE).amputate(Region.LEFT_UPPER_ARM);
        BodyCombatBox box = BodyCombatBox.of(p);
        Vec3 arm = p.position().add(.40, p.getBbHeight() * 0.690, 2.0);
        h.assertTrue(box.clip(arm, arm.add(0, 0, -4.0)).isEmpty(), "Absent arm cannot be shot");
        h.assertTrue(box.contact(arm, arm.add(0, 0, -4.0), 0).empty(), "Absent tissue cannot receive injury");

        // X 0 runs through the torso centre at the same 0.690 height, so only the arm volume
        // should have disappeared.
        Vec3 torso = p.position().add(0, p.getBbHeight() * 0.690, 2.0);
        h.assertTrue(box.clip(torso, torso.add(0, 0, -4)).isPresent(), "Amputation does not remove torso collision");
        h.succeed();
    }

    /**
     * The actual vanilla cast succeeds just outside the player's rectangle, and the overload used for melee picking
     * sees the same arm.
     */
    @GameTest(template = "empty")
    public static void vanillaProjectileUtilityAndMeleePickingUseBodyVolumes(GameTestHelper h) {
        ServerPlayer p = player(h);
        h.getLevel().addNewPlayer(p); // Add the player to the level so entity queries can find it.
        Arrow arrow = new Arrow(EntityType.ARROW, h.getLevel());
        Vec3 a = p.position().add(.40, p.getBbHeight()*.455, 2), b = a.add(0,0,-4);
        arrow.setPos(a);
        // The query region covers just the segment plus 0.02, which lies entirely outside the
        // vanilla rectangle at X 0.40.
        AABB query = new AABB(a,b).inflate(0.02);
        // The predicate admits only p. The final 0f is the extra margin of this Level overload, so
        // any hit comes from the body volumes alone.
        EntityHitResult projectile = ProjectileUtil.getEntityHitResult(h.getLevel(), arrow, a, b, query, e -> e == p, 0f);
        h.assertTrue(projectile != null && projectile.getEntity() == p, "Actual vanilla projectile utility sees exposed arm");

        // This overload takes a squared distance limit, so 100.0 allows hits up to 10 blocks away.
        EntityHitResult pick = ProjectileUtil.getEntityHitResult(arrow, a, b, query, e -> e == p, 100.0);
        h.assertTrue(pick != null && pick.getEntity() == p, "Actual client melee picking overload sees exposed arm");
        // The player was added to the level above, so it is removed before the test ends.
        p.discard();
        h.succeed();
    }

    /** Rotation, scale and prone pose all affect the same solid compound. */
    @GameTest(template = "empty")
    public static void rotatingScalingAndCrawlingTransformWholeBody(GameTestHelper h) {
        ServerPlayer p = player(h);
        // refreshDimensions must follow the scale change so that the bounding box and bbHeight
        // reflect the 1.5 scale before the frame and box are built.
        p.yBodyRot = 90f;
        p.getAttribute(Attributes.SCALE).setBaseValue(1.5);
        p.refreshDimensions();
        // Frame maps body-local points to world space. The same local arm point (.4, .455) as in
        // the first test therefore follows the 90° yaw and the scale.
        ImpactContacts.Frame f = new ImpactContacts.Frame(p);
        Vec3 a = f.world(new ContactGeometry.Point(.4,.455,2)), b = f.world(new ContactGeometry.Point(.4,.455,-2));
        h.assertTrue(BodyCombatBox.of(p).clip(a,b).isPresent(), "Yaw and scaled dimensions apply to arm collision");

        p.setForcedPose(Pose.SWIMMING);
        p.refreshDimensions();
        // The frame is rebuilt after the pose change so that its mapping reflects the swimming
        // dimensions rather than the standing ones.
        f = new ImpactContacts.Frame(p);
        a = f.world(new ContactGeometry.Point(.4,.455,2)); b = f.world(new ContactGeometry.Point(.4,.455,-2));
        h.assertTrue(BodyCombatBox.of(p).clip(a,b).isPresent(), "Prone body uses horizontal limb volumes");
        h.succeed();
    }

    /** Projectile tolerance and a translated previous-position target keep the composite geometry. */
    @GameTest(template = "empty")
    public static void broadProjectilesAndLagTranslationKeepCompositeGeometry(GameTestHelper h) {
        ServerPlayer p = player(h);
        ImpactContacts.Frame f = new ImpactContacts.Frame(p);
        // A local X of 0.60 passes outside the limb surface. Inflating by 0.12 stands for a
        // projectile's radius reaching it.
        Vec3 a = f.world(new ContactGeometry.Point(.60,.455,2)), b = f.world(new ContactGeometry.Point(.60,.455,-2));
        BodyCombatBox box = BodyCombatBox.of(p);
        h.assertTrue(box.clip(a,b).isEmpty() && box.inflate(.12).clip(a,b).isPresent(), "Projectile radius permits a real graze outside limb surface");

        Vec3 shift = new Vec3(1,0,0);
        // The vanilla box is moved 1 block along +X, as a rewound position would be. The arm
        // segment gets the same shift, so it only hits if laggedTarget keeps the arm shape.
        AABB lagged = BodyCombatBox.laggedTarget(p, p.getBoundingBox().move(shift));
        Vec3 arm = f.world(new ContactGeometry.Point(.4,.455,2)).add(shift);
        h.assertTrue(lagged.clip(arm, arm.add(0,0,-4)).isPresent(), "TaCZ historical translation is retained");
        h.succeed();
    }

    /** A melee attack aimed at the exposed hand resolves to the hand, not the head. */
    @GameTest(template = "empty")
    public static void meleeDamageUsesAimedArmContact(GameTestHelper h) {
        ServerPlayer p = player(h), attacker = player(h);
        // This puts the attacker's eye at p's arm height (0.455 of its height), 0.4 to the side
        // and 2 blocks toward +Z. Yaw 180 faces -Z, straight at p.
        attacker.setPos(p.position().add(.4, p.getBbHeight()*.455-attacker.getEyeHeight(), 2));
        attacker.setYRot(180f); attacker.setXRot(0f);
        // resolve works from the damage source alone, so the localization has to come from the
        // attacker's position and view.
        ContactGeometry.Contact c = ImpactContacts.resolve(p, p.damageSources().playerAttack(attacker));
        h.assertTrue(c != null && c.regions().containsKey(Region.LEFT_HAND) && !c.regions().containsKey(Region.HEAD), "Server melee injury localization matches aimed exposed hand");
        h.succeed();
    }

    /** The server reach check accepts a hit on the actual exposed arm. */
    @GameTest(template = "empty")
    public static void serverMeleeReachMatchesExposedArm(GameTestHelper h) {
        ServerPlayer p = player(h), attacker = player(h);
        double reach = attacker.entityInteractionRange();
        // Place an ordinary rectangular AABB outside reach, while the present left arm is within the body hitbox.
        attacker.setPos(p.position().add(0.5 + reach - 0.05, p.getBbHeight() * 0.690 - attacker.getEyeHeight(), 0));
        // With the default reach of 3, the eye sits at X 3.45 while the vanilla box edge is at
        // 0.3, a distance of 3.15 > 3. Only the arm's extra width can bring the target within
        // reach.
        h.assertTrue(p.getBoundingBox().distanceToSqr(attacker.getEyePosition()) > reach * reach,
                "Ordinary rectangle would reject the arm-edge reach");
        h.assertTrue(attacker.canInteractWithEntity(p, 0), "Server accepts the same present arm selected by client combat picking");

        // Amputating after the positive check shows that the reach extension comes from the arm
        // itself.
        p.getData(InjuryData.STATE).amputate(Region.LEFT_UPPER_ARM);
        h.assertTrue(!attacker.canInteractWithEntity(p, 0), "A missing arm cannot extend melee reach");
        h.succeed();
    }
}
