/*
 * Game tests that build creative tab contents the way the client does and check that every item in
 * BelraVia.ITEMS appears in both the tab's display list and its search list. This is checked for
 * the add-on's own medical tab, which must hold nothing else, and for First Aid's main tab, which
 * must keep at least one of its own items.
 */
package dev.belravia.test;

import dev.belravia.BelraVia;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.flag.FeatureFlags;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;
import net.neoforged.neoforge.registries.DeferredHolder;

/** Exercises the true creative display assembly, not merely registry presence. */
@GameTestHolder("model_injuries")
@PrefixGameTestTemplate(false)
public final class CreativeSuppliesGameTests {
     /**
      * The null check runs before buildContents, because the display and search lists read below
      * are only filled by that call. The per-item messages include the registry id, so a failure
      * names the missing supply.
      */
     private static void assertSupplies(GameTestHelper h, CreativeModeTab tab) {
          h.assertTrue(tab != null, "Medical tab must be registered");
          // Default feature flags, with the permissions flag set to true, so operator-only entries
          // would be included.
          tab.buildContents(new CreativeModeTab.ItemDisplayParameters(FeatureFlags.DEFAULT_FLAGS, true,
               h.getLevel().registryAccess()));
          for (DeferredHolder<Item, ? extends Item> registered : BelraVia.ITEMS.getEntries()) {
               h.assertTrue(tab.getDisplayItems().stream().anyMatch(stack -> stack.is(registered.get())),
                    "Visible tab must contain " + registered.getId());
               h.assertTrue(tab.getSearchTabDisplayItems().stream().anyMatch(stack -> stack.is(registered.get())),
                    "Creative search must contain " + registered.getId());
          }
     }

     @GameTest(template = "empty")
     public static void belraViaTabShowsEveryRegisteredSupply(GameTestHelper h) {
          CreativeModeTab tab = BuiltInRegistries.CREATIVE_MODE_TAB.get(BelraVia.id("medical_supplies"));
          assertSupplies(h, tab);
          // Each registered supply was already found in the tab, so an equal count leaves no room
          // for items from other sources.
          h.assertTrue(tab.getDisplayItems().size() == BelraVia.ITEMS.getEntries().size(),
               "Own medical tab must contain exactly the add-on's supplies");
          h.succeed();
     }

     @GameTest(template = "empty")
     public static void firstAidTabKeepsItsItemsAndAddsEverySupply(GameTestHelper h) {
          CreativeModeTab tab = BuiltInRegistries.CREATIVE_MODE_TAB.get(
               ResourceLocation.fromNamespaceAndPath("firstaid", "main_tab"));
          assertSupplies(h, tab);
          // At least one stack in the First Aid tab must still come from the firstaid namespace,
          // so adding supplies has not replaced that tab's own contents.
          h.assertTrue(tab.getDisplayItems().stream()
               .anyMatch(stack -> BuiltInRegistries.ITEM.getKey(stack.getItem()).getNamespace().equals("firstaid")),
               "First Aid's original items must remain visible");
          h.succeed();
     }
}
