// Plain stand-in for Sable (physics sub-levels): only what model_injuries calls.
package dev.ryanhcode.sable.companion.math;

import org.joml.Quaterniond;
import org.joml.Vector3d;

import net.minecraft.world.phys.Vec3;

/** A placement of a sub-level: a plot point p stands at orientation * p + position in the world. Both can be changed in place. */
public class Pose3d implements Pose3dc {
    private final Vector3d position = new Vector3d();
    private final Quaterniond orientation = new Quaterniond();

    public Vector3d position() {
        return position;
    }

    public Quaterniond orientation() {
        return orientation;
    }

    @Override
    public Vec3 transformPosition(Vec3 local) {
        Vector3d world = orientation.transform(new Vector3d(local.x, local.y, local.z)).add(position);
        return new Vec3(world.x, world.y, world.z);
    }

    @Override
    public Vec3 transformPositionInverse(Vec3 world) {
        Vector3d local = orientation.transformInverse(new Vector3d(world.x, world.y, world.z).sub(position));
        return new Vec3(local.x, local.y, local.z);
    }
}
