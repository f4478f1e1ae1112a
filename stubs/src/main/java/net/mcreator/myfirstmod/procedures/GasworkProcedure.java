// Plain stand-in for Mianbao's Modern Warfare: only what model_injuries calls.
package net.mcreator.myfirstmod.procedures;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;

/** One working tick of the gas effect. */
public class GasworkProcedure {
    /** An entity under the gas effect takes 1 generic damage, 1 more per level of the effect. */
    public static void execute(LevelAccessor world, Entity entity) {
        if (!(entity instanceof LivingEntity living)) return;
        MobEffectInstance gas = living.getEffect(BuiltInRegistries.MOB_EFFECT
                .getHolder(ResourceLocation.fromNamespaceAndPath("mianbaos_modernwarfare", "gas")).orElseThrow());
        if (gas != null) entity.hurt(((Level) world).damageSources().generic(), 1 + gas.getAmplifier());
    }
}
