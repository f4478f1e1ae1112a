// Replacement for the TACZ gun mod: only the members model_injuries calls.
package com.tacz.guns.entity;

import com.tacz.guns.util.TacHitResult;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import org.apache.commons.lang3.tuple.Pair;

/**
 * A fired bullet. A hit damages the entity part it struck: the armorIgnore fraction of the damage
 * through the armor-piercing source (right), the rest through the normal source (left).
 */
public class EntityKineticBullet extends Projectile {
    private float damage;
    private float armorIgnore;

    public EntityKineticBullet(EntityType<? extends EntityKineticBullet> type, Level level) { super(type, level); }

    /** The struck part (hitPart) and the entity it belongs to (core); the same entity when it has no parts. */
    public record MaybeMultipartEntity(Entity hitPart, Entity core) {}

    protected void onHitEntity(TacHitResult result, Vec3 startVec, Vec3 endVec) {
        Entity entity = result.getEntity();
        DamageSource source = new DamageSource(damageSources().generic().typeHolder(), this);
        tacAttackEntity(new MaybeMultipartEntity(entity, entity), damage, Pair.of(source, source));
    }

    private void tacAttackEntity(MaybeMultipartEntity target, float damage, Pair<DamageSource, DamageSource> sources) {
        float piercing = damage * Math.clamp(armorIgnore, 0f, 1f);
        target.hitPart().hurt(sources.getLeft(), damage - piercing);
        if (piercing > 0) {
            target.hitPart().invulnerableTime = 0;
            target.hitPart().hurt(sources.getRight(), piercing);
        }
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {}

    /** Bullets are not saved. */
    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {}

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {}
}
