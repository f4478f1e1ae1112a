// Plain stand-in for Sable (physics sub-levels): only what model_injuries calls.
package dev.ryanhcode.sable.companion.math;

import net.minecraft.world.phys.Vec3;

/** A placement of a sub-level in the world, read only. */
public interface Pose3dc {
    /** A point of the plot to where it stands in the world. */
    Vec3 transformPosition(Vec3 local);

    /** A point of the world to the plot point that stands there. */
    Vec3 transformPositionInverse(Vec3 world);
}
