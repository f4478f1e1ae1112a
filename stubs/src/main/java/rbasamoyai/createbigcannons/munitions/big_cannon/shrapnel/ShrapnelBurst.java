// Plain stand-in for Create Big Cannons: only what model_injuries calls.
package rbasamoyai.createbigcannons.munitions.big_cannon.shrapnel;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;

import rbasamoyai.ritchiesprojectilelib.projectile_burst.ProjectileBurst;

/** A shrapnel shell's burst of fragments, 0.75 blocks each. */
public class ShrapnelBurst extends ProjectileBurst {
    public ShrapnelBurst(EntityType<? extends ShrapnelBurst> type, Level level) {
        super(type, level);
    }

    @Override
    public double getSubProjectileWidth() {
        return 0.75;
    }

    @Override
    public double getSubProjectileHeight() {
        return 0.75;
    }

    /** Each fragment is a hit of its own (the struck entity's hurt cooldown does not shield it): 5 shrapnel damage from the burst. */
    @Override
    protected void onSubProjectileHitEntity(EntityHitResult hit, SubProjectile fragment) {
        Entity entity = hit.getEntity();
        entity.invulnerableTime = 0;
        entity.hurt(new DamageSource(level().registryAccess().registryOrThrow(Registries.DAMAGE_TYPE).getHolderOrThrow(
                ResourceKey.create(Registries.DAMAGE_TYPE, ResourceLocation.fromNamespaceAndPath("createbigcannons", "shrapnel"))), this, null), 5);
    }
}
