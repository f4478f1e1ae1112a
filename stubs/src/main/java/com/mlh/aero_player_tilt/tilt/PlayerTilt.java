// Plain stand-in for Aero Player Tilt: only what model_injuries calls.
package com.mlh.aero_player_tilt.tilt;

import org.joml.Quaterniond;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

public final class PlayerTilt {
    /**
     * The tilt of the entity's body: turned from upright toward its horizontal motion, the more the
     * faster it moves, lying flat along the motion at a block a tick or faster. A swimming or gliding
     * body, which already lies along its motion, is not turned further.
     */
    public static Quaterniond getOrientation(Entity entity, float partialTick) {
        Vec3 motion = entity.getDeltaMovement();
        double speed = Math.sqrt(motion.x * motion.x + motion.z * motion.z);
        if (speed < 1.0E-4 || entity.isVisuallySwimming() || entity instanceof LivingEntity living && living.isFallFlying()) return new Quaterniond();
        return new Quaterniond().fromAxisAngleRad(motion.z / speed, 0, -motion.x / speed, Math.min(1, speed) * Math.PI / 2);
    }

    private PlayerTilt() {
    }
}
