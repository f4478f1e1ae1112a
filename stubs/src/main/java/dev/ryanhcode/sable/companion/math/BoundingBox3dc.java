// Plain stand-in for Sable (physics sub-levels): only what model_injuries calls.
package dev.ryanhcode.sable.companion.math;

import net.minecraft.world.phys.AABB;

/** A world box, read only. */
public interface BoundingBox3dc {
    AABB toMojang();
}
