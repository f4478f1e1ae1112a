// Plain stand-in for Minecraft 1.21.1: only what model_injuries calls.
package net.minecraft.world.effect;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public final class MobEffects {
    public static final Holder<MobEffect> POISON = register("poison", false, 0x87a363);
    public static final Holder<MobEffect> REGENERATION = register("regeneration", true, 0xcd5cab);
    public static final Holder<MobEffect> DAMAGE_RESISTANCE = register("resistance", true, 0x9146f0);
    public static final Holder<MobEffect> WITHER = register("wither", false, 0x736156);
    public static final Holder<MobEffect> HARM = register("instant_damage", false, 0xa9656a);
    public static final Holder<MobEffect> CONFUSION = register("nausea", false, 0x551d4a);

    /**
     * Each is a plain MobEffect with no behaviour; Minecraft registers subclasses that act, such
     * as poison's damage.
     */
    private static Holder<MobEffect> register(String name, boolean beneficial, int color) {
        return BuiltInRegistries.MOB_EFFECT.register(
                ResourceKey.create(Registries.MOB_EFFECT, ResourceLocation.fromNamespaceAndPath("minecraft", name)),
                new MobEffect(beneficial, color));
    }

    private MobEffects() {}
}
