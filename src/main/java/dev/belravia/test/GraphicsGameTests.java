/*
 * Game tests check impact visuals: a cue must come back equal after passing through the packet
 * codec, malformed values must become inert, and screen symptoms must be the same for live state
 * and for state that was saved and loaded.
 */
package dev.belravia.test;

import dev.belravia.InjuryData;
import dev.belravia.InjuryNetwork;
import dev.belravia.core.InjuryState;
import dev.belravia.core.Region;
import dev.belravia.core.ScreenSymptoms;

import io.netty.buffer.Unpooled;

import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

@GameTestHolder("model_injuries")
@PrefixGameTestTemplate(false)
public final class GraphicsGameTests {
    @GameTest(template = "empty")
    public static void acceptedImpactVisualRoundTrips(GameTestHelper h) {
        // The buffer wraps an unpooled Netty buffer with the level's registry access, and it is
        // released in finally even when an assertion fails.
        RegistryFriendlyByteBuf b = new RegistryFriendlyByteBuf(Unpooled.buffer(), h.getLevel().registryAccess());
        try {
            InjuryNetwork.ImpactVisual p = new InjuryNetwork.ImpactVisual(
                    InjuryState.Kind.BLAST.ordinal(), 0.6F, Region.LEFT_HAND.ordinal(), true);
            InjuryNetwork.ImpactVisual.CODEC.encode(b, p);
            InjuryNetwork.ImpactVisual q = InjuryNetwork.ImpactVisual.CODEC.decode(b);
            h.assertTrue(p.equals(q),
                    "Distinct impact kind, strength, side and fracture flag survive packet encoding");
        } finally {
            b.release();
        }
        h.succeed();
    }

    @GameTest(template = "empty")
    public static void visualsAreTransientAndDoNotChangeSaveSchema(GameTestHelper h) {
        // Out-of-range kind and region values and a NaN strength are expected to become zero
        // strength and region -1 in the constructor.
        InjuryNetwork.ImpactVisual p = new InjuryNetwork.ImpactVisual(99, Float.NaN, 999, false);
        h.assertTrue(p.strength() == 0F && p.region() == -1, "Malformed cue remains inert and has no body side");
        InjuryState s = new InjuryState();
        s.gasIrritation = 0.5F;
        s.blood = 40F;
        CompoundTag tag = InjuryData.save(s);
        InjuryState loaded = InjuryData.load(tag);
        // Screen symptoms sampled from the original state and from the reloaded state must be
        // equal, so they depend only on saved fields.
        h.assertTrue(ScreenSymptoms.sample(s).equals(ScreenSymptoms.sample(loaded)),
                "Persistent visuals derive from actual save/sync state");
        h.succeed();
    }
}
