package dev.belravia.mixin;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.tacz.guns.entity.EntityKineticBullet;

import dev.belravia.InjuryConfig;
import dev.belravia.InjuryOnlyDamage;
import dev.belravia.compat.GunImpactContext;
import dev.belravia.compat.ImpactContacts;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

import org.apache.commons.lang3.tuple.Pair;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.Coerce;

/**
 * With injury-only damage and BALLISTIC_ARMOR enabled, a bullet hitting a server player's own body is applied as a
 * single hurt inside a gun impact context instead of TACZ's own attack flow. Entity hits are wrapped in impact
 * contacts carrying the bullet's path.
 */
@Pseudo
@Mixin(targets = "com.tacz.guns.entity.EntityKineticBullet", remap = false)
public abstract class TaczImpactMixin {
    @Shadow private float armorIgnore;

    @WrapMethod(method = "tacAttackEntity")
    private void belraVia$oneArmorDecision(@Coerce Object multipart, float damage, Pair<DamageSource, DamageSource> sources, Operation<Void> original) {
        EntityKineticBullet.MaybeMultipartEntity target = (EntityKineticBullet.MaybeMultipartEntity) multipart;
        // The hit must land on the player's core body rather than a separate part, and both
        // settings must be on. Any other case leaves TACZ's flow untouched.
        if (!(target.core() instanceof ServerPlayer player)
                || target.hitPart() != player
                || !InjuryOnlyDamage.enabled()
                || !InjuryConfig.BALLISTIC_ARMOR.get()) {
            original.call(multipart, damage, sources);
            return;
        }
        // The context carries the damage and armorIgnore, so the hurt below can make one armor
        // decision for this bullet.
        GunImpactContext.begin(player, damage, armorIgnore);
        try {
            player.invulnerableTime = 0; // Let the hit land regardless of the hurt cooldown.
            // Only the left damage source is used on this path. The single hurt replaces TACZ's
            // attack flow.
            player.hurt(sources.getLeft(), damage);
        } finally {
            // The finally always closes the context, even if the hurt throws.
            GunImpactContext.end();
        }
    }

    @WrapMethod(method = "onHitEntity")
    private void belraVia$impact(@Coerce Object result, Vec3 start, Vec3 end, Operation<Void> original) {
        EntityHitResult hit = (EntityHitResult) result;
        // Start and end are the bullet's path as passed to this hit, so the contacts can trace
        // where it struck.
        ImpactContacts.begin((Entity) (Object) this, hit.getEntity(), start, end);
        try {
            original.call(result, start, end);
        } finally {
            ImpactContacts.end();
        }
    }
}
