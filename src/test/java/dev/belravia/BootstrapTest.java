/*
 * A single JUnit test that starts the shared host through TestHost.get and checks that mod loading
 * completed. It checks that both mods are loaded, that items and entity types are registered, and
 * that the payload registrars include versions "30" and "next-mobility-1". It also checks that the
 * injuries and rescue commands sit on the dispatcher root, that the injury-only config is on, that
 * data pack recipes, damage types and translations can be read, and that DamageDistribution
 * carries the wrapping method.
 */
package dev.belravia;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Method;
import java.util.List;

import org.junit.jupiter.api.Test;

import ichttt.mods.firstaid.common.damagesystem.distribution.DamageDistribution;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.registries.NeoForgeRegistries;
import standin.Host;

class BootstrapTest {
    @Test
    void modStartsWithItsRegistriesPayloadsCommandsConfigsAndMixins() {
        Host host = TestHost.get();
        assertTrue(ModList.get().isLoaded("model_injuries"));
        assertTrue(ModList.get().isLoaded("firstaid"));
        assertNotNull(BuiltInRegistries.ITEM.get(BelraVia.id("wound_dressing")));
        assertNotNull(BuiltInRegistries.ENTITY_TYPE.get(BelraVia.id("wheelchair")));
        // containsAll only requires both versions to be present, so other registrars or any order
        // still pass.
        assertTrue(host.registrars.stream().map(r -> r.version).toList().containsAll(List.of("30", "next-mobility-1")));
        assertNotNull(host.server.getCommands().getDispatcher().getRoot().getChild("injuries"));
        assertNotNull(host.server.getCommands().getDispatcher().getRoot().getChild("rescue"));
        assertTrue(InjuryConfig.INJURY_ONLY.get());
        // data and assets read from the class path as the game reads them
        assertTrue(host.level.getRecipeManager().byKey(BelraVia.id("ear_defenders")).isPresent());
        assertNotNull(host.level.registryAccess().registryOrThrow(Registries.DAMAGE_TYPE).get(BelraVia.id("bleeding")));
        // A translatable component with no language entry renders as its own key, which starts
        // with "item.", so this fails when the entry is missing.
        assertFalse(Component.translatable("item.model_injuries.wound_dressing").getString().startsWith("item."));
        // the mixin config was applied by the host's agent: FirstAidContactMixin wraps handleDamageTaken
        assertTrue(List.of(DamageDistribution.class.getDeclaredMethods()).stream().map(Method::getName)
                .anyMatch(name -> name.contains("belraVia$transaction")), "handleDamageTaken is wrapped");
    }
}
