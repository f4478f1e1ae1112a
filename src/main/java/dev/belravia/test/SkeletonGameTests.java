/*
 * Game tests for how bones are stored and edited: a full save and load round trip, reading old
 * region-keyed tags, clamping bad bone values, and the /injuries commands for named bones and
 * nerves. The state is built directly as InjuryState or read from a fake player, then checked bone
 * by bone so that one change cannot leak into other sites.
 */
package dev.belravia.test;

import com.mojang.authlib.GameProfile;

import dev.belravia.InjuryData;
import dev.belravia.core.Bone;
import dev.belravia.core.FractureType;
import dev.belravia.core.InjuryState;
import dev.belravia.core.Region;

import java.util.UUID;

import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.neoforged.neoforge.common.util.FakePlayerFactory;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

@GameTestHolder("model_injuries")
@PrefixGameTestTemplate(false)
public final class SkeletonGameTests {
    @GameTest(template = "empty")
    public static void skeletalSaveRoundTripAndLegacyDefaults(GameTestHelper h) {
        var s = new InjuryState();
        s.bone(Bone.LUMBAR_SPINE).fracture = 2f;
        s.bone(Bone.LUMBAR_SPINE).fractureType = FractureType.DISPLACED;
        s.bone(Bone.LUMBAR_SPINE).nerveDamage = 0.8f;
        // The fracture is set on the LEFT_SHIN region, but the test reads it back from the
        // LEFT_LOWER_LEG bone, so saving must carry region fractures onto their bone.
        s.get(Region.LEFT_SHIN).fracture = 1f;
        var c = InjuryData.load(InjuryData.save(s));
        h.assertTrue(c.bone(Bone.LUMBAR_SPINE).fracture == 2f &&
                c.bone(Bone.LUMBAR_SPINE).nerveDamage == 0.8f &&
                c.bone(Bone.LEFT_LOWER_LEG).fracture == 1f &&
                c.bone(Bone.RIGHT_RIBS).fracture == 0f,
                "Skeleton persists independently and limb fractures retained");
        // Builds an old-style tag with a top-level "left_shin" compound and no "Bones" compound.
        // Loading it must move the fracture onto the bone and leave the skull at zero.
        var old = new CompoundTag(); var part = new CompoundTag(); part.putFloat("Fracture", 1f);
        old.put("left_shin", part);
        c = InjuryData.load(old);
        h.assertTrue(c.bone(Bone.LEFT_LOWER_LEG).fracture == 1f &&
                c.bone(Bone.SKULL).fracture == 0f, "Existing worlds retain limb injury without inventing axial damage");
        h.succeed();
    }

    @GameTest(template = "empty")
    public static void malformedSkeletonDataBounded(GameTestHelper h) {
        var tag = new CompoundTag(); var bones = new CompoundTag(); var n = new CompoundTag();
        // NaN fracture, nerve 40 and an unknown type string; loading must turn the fracture into 0
        // and clamp the nerve value to 1.
        n.putFloat("Fracture", Float.NaN); n.putFloat("Nerve", 40f); n.putString("Type", "garbage");
        bones.put("lumbar_spine", n); tag.put("Bones", bones);
        var c = InjuryData.load(tag);
        h.assertTrue(c.bone(Bone.LUMBAR_SPINE).fracture == 0f &&
                c.bone(Bone.LUMBAR_SPINE).nerveDamage == 1f, "Malformed skeletal data is bounded");
        h.succeed();
    }

    @GameTest(template = "empty")
    public static void namedBoneCommandChangesOnlySelectedSite(GameTestHelper h) {
        var p = FakePlayerFactory.get(h.getLevel(), new GameProfile(UUID.randomUUID(), "bone-command"));
        // Permission level 4 lets the command source pass the permission checks of the /injuries
        // command.
        var source = p.createCommandSourceStack().withPermission(4);
        var commands = h.getLevel().getServer().getCommands();
        commands.performPrefixedCommand(source, "injuries destroy bone lumbar_spine");
        // The state is fetched once and read again after each later command, so these checks count
        // on the commands changing this same object.
        var s = p.getData(InjuryData.STATE);
        // Destroying a bone must set its fracture to 3, leave the skull and the lumbar nerve
        // untouched.
        h.assertTrue(s.bone(Bone.LUMBAR_SPINE).fracture == 3f && s.bone(Bone.SKULL).fracture == 0f &&
                s.bone(Bone.LUMBAR_SPINE).nerveDamage == 0f,
                "Named fracture doesn't automatically injure nerves");
        commands.performPrefixedCommand(source, "injuries restore bone lumbar_spine");
        h.assertTrue(s.bone(Bone.LUMBAR_SPINE).fracture == 0f, "Named bone restored");
        commands.performPrefixedCommand(source, "injuries destroy nerve lumbar_spine");
        // Nerve damage of 1 at the lumbar spine must reduce running but leave grip at 0 loss,
        // since that level only serves the legs.
        h.assertTrue(s.bone(Bone.LUMBAR_SPINE).nerveDamage == 1f &&
                s.gripLoss(true) == 0f && s.runningLoss() > 0f,
                "Lower spinal nerves affect legs without creating a fracture or arm injury");
        commands.performPrefixedCommand(source, "injuries restore nerve lumbar_spine");
        h.assertTrue(s.bone(Bone.LUMBAR_SPINE).nerveDamage == 0f, "Named nerves restored");
        h.succeed();
    }
}
