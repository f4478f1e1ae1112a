/*
 * Checks that layer findings on a region, and the food need, survive an InjuryData save and load,
 * and that malformed layer fields in a hand-built tag load as defaults.
 */
package dev.belravia.test;

import dev.belravia.InjuryData;
import dev.belravia.core.Injury;
import dev.belravia.core.InjuryState;
import dev.belravia.core.LayeredImpact;
import dev.belravia.core.Region;

import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/** Game tests for persistence of the layered injury state. */
@GameTestHolder("model_injuries")
@PrefixGameTestTemplate(false)
public final class LayerGameTests {
    @GameTest(template = "empty")
    public static void layersPersistAndOldSavesStayCompatible(GameTestHelper h) {
        InjuryState s = new InjuryState(); Injury i = s.get(Region.LEFT_THIGH);
        // Each field gets a non-default value so a dropped field would show up after reload.
        i.fatTrauma = 1.2F; i.lastLayer = LayeredImpact.Layer.BONE; s.needs.food = 7;
        InjuryState c = InjuryData.load(InjuryData.save(s));
        h.assertTrue(c.get(Region.LEFT_THIGH).fatTrauma == 1.2F
                && c.get(Region.LEFT_THIGH).lastLayer == LayeredImpact.Layer.BONE
                && c.needs.food == 7, "Layer findings and food survive save/sync");
        // The hand-built tag has no other data, so only the malformed fields are tested.
        CompoundTag old = new CompoundTag();
        CompoundTag part = new CompoundTag();
        // NaN fat trauma must load as 0, and a layer name no Layer matches must load as NONE.
        part.putFloat("FatTrauma", Float.NaN);
        part.putString("LastLayer", "unknown");
        // The literal key must match the key load reads for LEFT_THIGH, or the malformed values
        // would never be read.
        old.put("left_thigh", part);
        c = InjuryData.load(old);
        h.assertTrue(c.get(Region.LEFT_THIGH).fatTrauma == 0
                && c.get(Region.LEFT_THIGH).lastLayer == LayeredImpact.Layer.NONE,
                "Missing or malformed layers have safe defaults");
        h.succeed();
    }
}
