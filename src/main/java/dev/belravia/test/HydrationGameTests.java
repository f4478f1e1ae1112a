/*
 * Game tests for the hydration system, run on the empty template under the model_injuries
 * namespace. Most tests build a fresh fake player and change its InjuryState directly. They then
 * drive HydrationEvents, items, recipes or commands and assert on the resulting needs, organs and
 * items. They cover save compatibility and clamping, drinking, deprivation damage, recipe loading,
 * the thirst command and recovery supplies. The optional Create checks reach Create's basin
 * through reflection and are skipped when Create is not loaded.
 */
package dev.belravia.test;

import com.mojang.authlib.GameProfile;

import dev.belravia.HydrationEvents;
import dev.belravia.InjuryData;
import dev.belravia.InjuryEvents;
import dev.belravia.BelraVia;
import dev.belravia.RecoverySupplies;
import dev.belravia.core.InjuryState;
import dev.belravia.core.Medicine;
import dev.belravia.core.Organ;
import dev.belravia.core.Region;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.common.util.FakePlayerFactory;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.IItemHandlerModifiable;

@GameTestHolder(value = "model_injuries")
@PrefixGameTestTemplate(false)
public final class HydrationGameTests {
    private static ServerPlayer player(GameTestHelper h) {
        // A new random UUID gives each call its own fake player, so tests never share cached
        // player data.
        return FakePlayerFactory.get(h.getLevel(), new GameProfile(UUID.randomUUID(), "water-test"));
    }

    @GameTest(template = "empty")
    public static void oldSavesStartHydratedAndNewFieldsPersist(GameTestHelper h) {
        // An empty tag stands for a save written before survival fields existed. Water and food
        // must both default to 20.
        InjuryState old = InjuryData.load(new CompoundTag());
        h.assertTrue(old.needs.water == 20 && old.needs.food == 20, "Old worlds start hydrated");
        old.needs.water = 4.5F; old.needs.drySeconds = 150; old.needs.starvingSeconds = 400; old.needs.sicknessSeconds = 80;
        // The needs are set to values away from their defaults, so the save and load round trip
        // can be told apart from a plain reset.
        InjuryState copy = InjuryData.load(InjuryData.save(old));
        h.assertTrue(copy.needs.water == 4.5F && copy.needs.drySeconds == 150 && copy.needs.starvingSeconds == 400
                && copy.needs.sicknessSeconds == 80, "Survival state persists through sync and saving");
        CompoundTag bad = new CompoundTag();
        // These values are out of range: NaN water must fall back to 20, Integer.MAX_VALUE dry
        // seconds must be capped at 86,400, and negative sickness must rise to 0.
        bad.putFloat("Water", Float.NaN); bad.putInt("DrySeconds", Integer.MAX_VALUE); bad.putInt("WaterSickness", -5);
        copy = InjuryData.load(bad);
        h.assertTrue(copy.needs.water == 20 && copy.needs.drySeconds == 86_400 && copy.needs.sicknessSeconds == 0,
                "Malformed values bounded");
        h.succeed();
    }

    @GameTest(template = "empty")
    public static void drinkingConsumesOneBottleAndChangesOnlyWater(GameTestHelper h) {
        ServerPlayer p = player(h);
        InjuryState s = p.getData(InjuryData.STATE);
        // Blood and a fracture are set beforehand, so the assertion can show that drinking leaves
        // them untouched.
        s.needs.water = 2; s.blood = 50; s.get(Region.LEFT_FOOT).fracture = 2;
        ItemStack stack = new ItemStack(BelraVia.PURIFIED_WATER.get(), 2);
        // Finishing one use of a 2-count stack must leave 1 and raise water from 2 to 8. That
        // makes one purified water worth 6.
        ItemStack result = stack.getItem().finishUsingItem(stack, h.getLevel(), p);
        h.assertTrue(result.getCount() == 1 && s.needs.water == 8 && s.blood == 50 && s.get(Region.LEFT_FOOT).fracture == 2,
                "Drink consumes exactly once without healing blood/fractures");
        h.assertTrue(p.getInventory().contains(new ItemStack(Items.GLASS_BOTTLE)), "Empty bottle returned");
        h.succeed();
    }

    @GameTest(template = "empty")
    public static void hungerAndThirstAffectPlayerAndGraduallyStressOrgans(GameTestHelper h) {
        ServerPlayer p = player(h);
        InjuryState s = p.getData(InjuryData.STATE);
        // Food 0, water 0 and both counters at 301 seconds put the player into full deprivation.
        // Passing resting as true removes limb activity from the calculation.
        p.getFoodData().setFoodLevel(0); s.needs.water = 0; s.needs.drySeconds = 301; s.needs.starvingSeconds = 301;
        HydrationEvents.second(p, true); InjuryEvents.updateAttributes(p, s);
        h.assertTrue(s.organ(Organ.LEFT_KIDNEY).severity > 0 && s.organ(Organ.BRAIN).severity > 0
                && s.organ(Organ.HEART).severity > 0 && s.totalBleeding() == 0 && s.blood == 100,
                "Deprivation affects organ function without inventing wounds or bleeding");
        // Vanilla base player movement speed is 0.1, so any value below that shows the weakness
        // modifier is active.
        h.assertTrue(p.getAttributeValue(Attributes.MOVEMENT_SPEED) < 0.1, "Weakness affects real player movement");
        float kidney = s.organ(Organ.LEFT_KIDNEY).severity;
        // A clean 10-point drink plus a full food bar removes the deprivation, so one more second
        // must leave kidney severity exactly where it was.
        HydrationEvents.drink(p, 10, false); p.getFoodData().setFoodLevel(20);
        HydrationEvents.second(p, true);
        h.assertTrue(s.organ(Organ.LEFT_KIDNEY).severity == kidney, "Drinking stops further dehydration injury");
        h.succeed();
    }

    @GameTest(template = "empty")
    public static void waterRecipesDecodeAndReturnRegisteredItems(GameTestHelper h) {
        for (String id : new String[]{"raw_water_bottle", "charcoal_filter", "purified_water_smelting",
                "purified_water_campfire_cooking"}) {
            // orElseThrow fails the test when any of the four base recipes is missing.
            var recipe = h.getLevel().getRecipeManager().byKey(BelraVia.id(id)).orElseThrow();
            h.assertTrue(!recipe.value().getResultItem(h.getLevel().registryAccess()).isEmpty(), "Registered result " + id);
        }
        for (String id : new String[]{"purified_water_filtering", "purified_water_boiling"}) {
            var recipe = h.getLevel().getRecipeManager().byKey(BelraVia.id("create/" + id));
            // Each Create recipe must be present exactly when Create is loaded and absent
            // otherwise.
            h.assertTrue(recipe.isPresent() == ModList.get().isLoaded("create"), "Optional Create recipe loads only with Create");
            if (recipe.isPresent()) h.assertTrue(recipe.get().value().getResultItem(h.getLevel().registryAccess())
                    .is(BelraVia.PURIFIED_WATER.get()), "Create returns purified water");
        }
        h.succeed();
    }

    @GameTest(template = "empty")
    public static void waterCommandSetsDropletsWithoutClearingInjuries(GameTestHelper h) {
        ServerPlayer p = player(h); p.getData(InjuryData.STATE).get(Region.LEFT_HAND).bruise = 2;
        // The source is given permission level 2 so the command can run. The test then checks that
        // it set water to 5 and left the bruise at 2.
        h.getLevel().getServer().getCommands().performPrefixedCommand(p.createCommandSourceStack().withPermission(2), "injuries thirst 5");
        h.assertTrue(p.getData(InjuryData.STATE).needs.water == 5 && p.getData(InjuryData.STATE).get(Region.LEFT_HAND).bruise == 2,
                "Targeted survival testing command");
        h.succeed();
    }

    @GameTest(template = "empty")
    public static void recoverySupportCanTargetDeprivationWithoutOtherInjuries(GameTestHelper h) {
        // A fresh state has no wounds, so each needed call can succeed only because of low water
        // or food.
        InjuryState s = new InjuryState(); s.needs.water = 1; s.needs.food = 0;
        h.assertTrue(RecoverySupplies.needed(s, Region.LEFT_FOREARM,
                new ItemStack(BelraVia.MEDICINES.get(Medicine.SALINE_IV).get())), "Fluid IV can treat dehydration alone");
        h.assertTrue(RecoverySupplies.needed(s, Region.ABDOMEN,
                new ItemStack(BelraVia.MEDICINES.get(Medicine.NUTRITION_PACK).get())), "Nutrition can support hunger alone");
        h.succeed();
    }

    @GameTest(template = "empty")
    public static void craftingRawWaterReturnsBucket(GameTestHelper h) {
        var recipe = h.getLevel().getRecipeManager().byKey(BelraVia.id("raw_water_bottle")).orElseThrow().value();
        // The grid is 2 by 1 with the bottle in slot 0 and the water bucket in slot 1. Index 1 of
        // the remaining items therefore belongs to the bucket.
        CraftingInput input = CraftingInput.of(2, 1, List.of(new ItemStack(Items.GLASS_BOTTLE), new ItemStack(Items.WATER_BUCKET)));
        @SuppressWarnings("unchecked")
        Recipe<CraftingInput> crafting = (Recipe<CraftingInput>) recipe;
        h.assertTrue(crafting.matches(input, h.getLevel()) && crafting.assemble(input, h.getLevel().registryAccess()).is(BelraVia.RAW_WATER.get()),
                "Raw bottle crafts normally");
        h.assertTrue(crafting.getRemainingItems(input).get(1).is(Items.BUCKET), "Water bucket returns empty bucket");
        h.succeed();
    }

    @GameTest(template = "empty", timeoutTicks = 80)
    public static void actualCreateBasinConsumesFilterAndFluidAndRequiresHeatForBoiling(GameTestHelper h) {
        // Without Create the test passes at once, because there is no basin to exercise.
        if (!ModList.get().isLoaded("create")) {
            h.succeed();
            return;
        }
        BlockPos pos = new BlockPos(1, 2, 1);
        h.setBlock(pos, BuiltInRegistries.BLOCK.get(ResourceLocation.fromNamespaceAndPath("create", "basin")).defaultBlockState());
        // The checks run 4 ticks after the basin is placed. Create's basin API is reached by
        // reflection, and any reflective failure is rethrown as an AssertionError, which fails the
        // test.
        h.runAfterDelay(4, () -> {
            try {
                Object basin = h.getBlockEntity(pos);
                var inputs = (IItemHandlerModifiable) basin.getClass()
                        .getMethod("getInputInventory").invoke(basin);
                Object tank = basin.getClass().getField("inputTank").get(basin);
                var fluids = (IFluidHandler) tank.getClass().getMethod("getPrimaryHandler").invoke(tank);
                var filter = h.getLevel().getRecipeManager().byKey(BelraVia.id("create/purified_water_filtering")).orElseThrow().value();
                var boiling = h.getLevel().getRecipeManager().byKey(BelraVia.id("create/purified_water_boiling")).orElseThrow().value();
                Class<?> recipes = Class.forName("com.simibubi.create.content.processing.basin.BasinRecipe");
                var match = recipes.getMethod("match", basin.getClass(), Recipe.class);
                var apply = recipes.getMethod("apply", basin.getClass(), Recipe.class);
                // Slot 0 gets a glass bottle, slot 1 gets a charcoal filter, and the tank gets 250
                // mB of water.
                inputs.setStackInSlot(0, new ItemStack(Items.GLASS_BOTTLE));
                inputs.setStackInSlot(1, new ItemStack(BelraVia.CHARCOAL_FILTER.get()));
                fluids.fill(new FluidStack(Fluids.WATER, 250), IFluidHandler.FluidAction.EXECUTE);
                h.assertTrue((Boolean) match.invoke(null, basin, filter), "Filter recipe matches a real cold basin");
                // No heat source is below the basin yet, so the boiling recipe must not match.
                h.assertTrue(!(Boolean) match.invoke(null, basin, boiling), "Boiling cannot bypass the heat requirement");
                h.assertTrue((Boolean) apply.invoke(null, basin, filter), "Create applies the filtering recipe");
                h.assertTrue(inputs.getStackInSlot(1).isEmpty() && fluids.getFluidInTank(0).isEmpty(),
                        "One filter and 250mB consumed");
                var outputs = (IItemHandler) basin.getClass().getMethod("getOutputInventory").invoke(basin);
                boolean found = false;
                for (int i = 0; i < outputs.getSlots(); i++) found |= outputs.getStackInSlot(i).is(BelraVia.PURIFIED_WATER.get());
                h.assertTrue(found, "Real basin produces the drinkable item");
                // Inputs and outputs are cleared before the boiling run, so filtering leftovers
                // cannot affect the next match.
                for (int i = 0; i < inputs.getSlots(); i++) inputs.setStackInSlot(i, ItemStack.EMPTY);
                var outputSlots = (IItemHandlerModifiable) outputs;
                for (int i = 0; i < outputSlots.getSlots(); i++) outputSlots.setStackInSlot(i, ItemStack.EMPTY);
                inputs.setStackInSlot(0, new ItemStack(Items.GLASS_BOTTLE));
                fluids.fill(new FluidStack(Fluids.WATER, 250), IFluidHandler.FluidAction.EXECUTE);
                var burner = BuiltInRegistries.BLOCK.get(ResourceLocation.fromNamespaceAndPath("create", "blaze_burner")).defaultBlockState();
                // A heated blaze burner is placed under the basin, and one basin tick runs before
                // the boiling recipe is matched and applied.
                h.setBlock(pos.below(), heated(burner));
                basin.getClass().getMethod("tick").invoke(basin);
                h.assertTrue((Boolean) match.invoke(null, basin, boiling) && (Boolean) apply.invoke(null, basin, boiling),
                        "Boiling matches and processes above a heated burner");
                h.assertTrue(fluids.getFluidInTank(0).isEmpty(), "Boiling consumes 250mB");
                h.succeed();
            } catch (ReflectiveOperationException ex) {
                throw new AssertionError(ex);
            }
        });
    }

    /**
     * Scans every property of the burner's state for a value whose name is KINDLED and returns the
     * state with that value set. If none is found, the test fails. Raw casts are needed because
     * the property's value type is not known here.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    private static BlockState heated(BlockState state) {
        for (var property : state.getProperties()) {
            for (Object value : property.getPossibleValues()) {
                if (value.toString().equals("KINDLED")) return (BlockState) state.setValue((Property) property, (Comparable) value);
            }
        }
        throw new AssertionError("Create burner heat property unavailable");
    }
}
