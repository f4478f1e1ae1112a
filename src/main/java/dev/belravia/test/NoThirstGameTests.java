/*
 * Checks that the removed thirst mechanic leaves nothing behind. Old saves with water fields must
 * cause no damage and lose those fields on save. The water commands, items and recipes must be
 * gone, while the saline IV still applies to a non-thirst condition.
 */
package dev.belravia.test;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.tree.CommandNode;

import dev.belravia.InjuryData;
import dev.belravia.BelraVia;
import dev.belravia.NutritionEvents;
import dev.belravia.RecoverySupplies;
import dev.belravia.core.InjuryState;
import dev.belravia.core.Medicine;
import dev.belravia.core.Organ;
import dev.belravia.core.Region;

import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.common.util.FakePlayer;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

@GameTestHolder("model_injuries") @PrefixGameTestTemplate(false)
public final class NoThirstGameTests {
    private static ServerPlayer player(GameTestHelper h) { return new FakePlayer(h.getLevel(), new GameProfile(UUID.randomUUID(), "no-thirst-test")); }

    @GameTest(template = "empty") public static void oldDehydrationSaveDoesNotCauseFurtherDamage(GameTestHelper h) {
        // The tag imitates a schema 20 save with zero water and large dryness counters. setData
        // makes the player hold the same state object s that the loop ticks and the assertions
        // read. Each of the 600 iterations calls both NutritionEvents.second and tickSecond.
        CompoundTag old = new CompoundTag(); old.putInt("Schema", 20); old.putFloat("Water", 0f); old.putInt("DrySeconds", 86400);
        old.putInt("WaterSickness", 90); old.putInt("Food", 20); old.putFloat("Blood", 100f); old.putFloat("OxygenReserve", 1f);
        ServerPlayer p = player(h); InjuryState s = InjuryData.load(old); p.setData(InjuryData.STATE, s);
        for(int i=0;i<600;i++){ NutritionEvents.second(p); s.tickSecond(true,true,1,1); }
        h.assertTrue(s.organ(Organ.BRAIN).severity == 0 && s.organ(Organ.LEFT_KIDNEY).severity == 0 && s.circulationLoss() == 0,
                "Legacy thirst data causes no new penalties"); CompoundTag saved = InjuryData.save(s);
        h.assertTrue(!saved.contains("Water") && !saved.contains("DrySeconds") && !saved.contains("WaterSickness"), "Obsolete data is dropped on save"); h.succeed();
    }

    @GameTest(template = "empty") public static void thirstCommandsItemsAndRecipesAreAbsent(GameTestHelper h) {
        // The set, destroy and restore nodes are read without null checks, so they must exist
        // under injuries for the water checks to run.
        CommandNode<CommandSourceStack> root = h.getLevel().getServer().getCommands().getDispatcher().getRoot().getChild("injuries");
        h.assertTrue(root.getChild("thirst") == null && root.getChild("set").getChild("water") == null
                && root.getChild("destroy").getChild("water") == null && root.getChild("restore").getChild("water") == null, "Water commands removed");
        // Each name is checked both as an item id and as a recipe id, built with BelraVia.id.
        for(String key : new String[]{"raw_water_bottle","purified_water_bottle","charcoal_filter"}) {
            h.assertTrue(!BuiltInRegistries.ITEM.containsKey(BelraVia.id(key)), "Water item removed: " + key);
            h.assertTrue(h.getLevel().getRecipeManager().byKey(BelraVia.id(key)).isEmpty(), "Water recipe removed: " + key);
        }
        h.assertTrue(h.getLevel().getRecipeManager().byKey(BelraVia.id("create/purified_water_filtering")).isEmpty(), "Create filtration removed");
        h.succeed();
    }

    /**
     * A fresh state has nothing to treat, so the IV must not be needed. Once forearm fatigue is
     * set to 0.5, it must be needed.
     */
    @GameTest(template = "empty") public static void medicalIvRemainsWithoutTreatingHealthyPlayers(GameTestHelper h) {
        InjuryState s = new InjuryState(); ItemStack iv = new ItemStack(BelraVia.MEDICINES.get(Medicine.SALINE_IV).get());
        h.assertTrue(!RecoverySupplies.needed(s, Region.LEFT_FOREARM, iv),
                "No thirst-only IV treatment");
        s.get(Region.LEFT_FOREARM).muscleFatigue = 0.5f;
        h.assertTrue(RecoverySupplies.needed(s, Region.LEFT_FOREARM, iv),
                "IV still treats fatigue"); h.succeed();
    }
}
