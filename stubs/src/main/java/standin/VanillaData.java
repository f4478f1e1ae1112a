// Host stand-in: the part of vanilla Minecraft's own data pack (damage types and their tags, the protection enchantments)
// that the mod's damage relies on.
package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.item.enchantment.Enchantment;

final class VanillaData {
    private static final Map<TagKey<DamageType>, List<String>> TAGS = Map.of(
            DamageTypeTags.IS_EXPLOSION, List.of("explosion", "player_explosion"),
            DamageTypeTags.IS_FIRE, List.of("in_fire", "on_fire", "lava", "hot_floor"),
            DamageTypeTags.IS_PROJECTILE, List.of("arrow", "trident", "mob_projectile", "fireball", "wither_skull"),
            DamageTypeTags.BYPASSES_ARMOR, List.of("on_fire", "in_wall", "cramming", "drown", "fly_into_wall", "generic",
                    "wither", "dragon_breath", "starve", "fall", "freeze", "stalagmite", "magic", "indirect_magic",
                    "out_of_world", "generic_kill", "sonic_boom", "outside_border"),
            DamageTypeTags.BYPASSES_EFFECTS, List.of("starve"),
            DamageTypeTags.BYPASSES_ENCHANTMENTS, List.of("sonic_boom"),
            DamageTypeTags.BYPASSES_RESISTANCE, List.of("out_of_world", "generic_kill"));

    private VanillaData() {
    }

    /** Every DamageTypes key, read off the class as the game's data pack defines each. */
    @SuppressWarnings("unchecked")
    static List<ResourceKey<DamageType>> damageTypes() throws IllegalAccessException {
        List<ResourceKey<DamageType>> keys = new ArrayList<>();
        for (java.lang.reflect.Field f : DamageTypes.class.getFields()) {
            if (f.get(null) instanceof ResourceKey<?> key) keys.add((ResourceKey<DamageType>) key);
        }
        return keys;
    }

    /** The death-message id: the path in lower camel case ("in_fire" gives "inFire"). */
    static String messageId(String path) {
        StringBuilder id = new StringBuilder();
        for (String part : path.split("_")) {
            id.append(id.isEmpty() ? part : Character.toUpperCase(part.charAt(0)) + part.substring(1));
        }
        return id.toString();
    }

    /** The protection enchantments: what each level gives, against the damage of that tag (Protection: any damage). */
    static void enchantments(Registry<Enchantment> enchantments) {
        enchantments.register(enchantment("protection"), new Enchantment(1, null));
        enchantments.register(enchantment("fire_protection"), new Enchantment(2, DamageTypeTags.IS_FIRE));
        enchantments.register(enchantment("blast_protection"), new Enchantment(2, DamageTypeTags.IS_EXPLOSION));
        enchantments.register(enchantment("projectile_protection"), new Enchantment(2, DamageTypeTags.IS_PROJECTILE));
    }

    private static ResourceKey<Enchantment> enchantment(String name) {
        return ResourceKey.create(Registries.ENCHANTMENT, ResourceLocation.fromNamespaceAndPath("minecraft", name));
    }

    static void tags(Registry<DamageType> damageTypes) {
        TAGS.forEach((tag, members) -> {
            for (String member : members) {
                DamageType type = damageTypes.get(ResourceLocation.fromNamespaceAndPath("minecraft", member));
                if (type != null) tag.add(type);
            }
        });
    }
}
