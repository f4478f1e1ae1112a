// Plain stand-in for Mianbao's Modern Warfare: only what model_injuries calls.
package net.mcreator.myfirstmod.entity;

import net.mcreator.myfirstmod.procedures.Grenade2baoProcedure;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;

/** The autocannon's high-explosive round. */
public class AutocannontansheEntity extends AbstractArrow {
    public AutocannontansheEntity(EntityType<? extends AutocannontansheEntity> type, Level level) {
        super(type, level);
    }

    /** The round strikes as an arrow does, then bursts where it is, unless a weapon station fired it for direct damage only. */
    @Override
    protected void onHitEntity(EntityHitResult hit) {
        super.onHitEntity(hit);
        if (!getPersistentData().getBoolean("MianbaoDirectDamageWeaponStationShell"))
            Grenade2baoProcedure.execute(level(), getX(), getY(), getZ(), this);
        discard();
    }
}
