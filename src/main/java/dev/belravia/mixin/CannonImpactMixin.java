/*
 * Hooks a Create Big Cannons projectile when that mod is present; @Pseudo lets the target class be
 * absent, and remap = false keeps its names as written. In clipAndDamage, the entity lookup and
 * the box reads go through BodyCombatBox, as in the vanilla ray cast. In onHitEntity, each hurt
 * call runs inside an ImpactContacts scope.
 */
package dev.belravia.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import dev.belravia.compat.BodyCombatBox;
import dev.belravia.compat.ImpactContacts;

import java.util.List;
import java.util.function.Predicate;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;

/** A cannon projectile collides with players by their body volumes, and its hit is traced along its flight. */
@Pseudo
@Mixin(targets = "rbasamoyai.createbigcannons.munitions.AbstractCannonProjectile", remap = false)
public abstract class CannonImpactMixin {
    @WrapOperation(method = "clipAndDamage", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/world/level/Level;getEntities(Lnet/minecraft/world/entity/Entity;Lnet/minecraft/world/phys/AABB;Ljava/util/function/Predicate;)Ljava/util/List;"))
    private List<Entity> belraVia$candidates(Level level, Entity except, AABB query, Predicate<Entity> predicate,
            Operation<List<Entity>> original) {
        // The original query runs first, then BodyCombatBox.candidates gets its list and returns
        // the one that is used.
        return BodyCombatBox.candidates(level, except, query, predicate, original.call(level, except, query, predicate));
    }

    @WrapOperation(method = "clipAndDamage", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/world/entity/Entity;getBoundingBox()Lnet/minecraft/world/phys/AABB;"))
    private AABB belraVia$target(Entity entity, Operation<AABB> original) {
        return BodyCombatBox.target(entity, original.call(entity));
    }

    /** The shell's own source is the contact's, so its hit is traced at the shell's size even with no direct entity. */
    @WrapOperation(method = "onHitEntity", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/world/entity/Entity;hurt(Lnet/minecraft/world/damagesource/DamageSource;F)Z"))
    private boolean belraVia$hit(Entity target, DamageSource source, float damage, Operation<Boolean> original) {
        // At runtime this mixin instance is the projectile itself, which is why the double cast is
        // needed.
        Entity shell = (Entity) (Object) this;
        // The traced segment runs from the shell's current position across one tick's movement,
        // its delta.
        ImpactContacts.begin(shell, target, shell.position(), shell.position().add(shell.getDeltaMovement()), source);
        // end sits in finally, so the context closes even if hurt throws; every begin must be
        // paired with an end.
        try { return original.call(target, source, damage); } finally { ImpactContacts.end(); }
    }
}
