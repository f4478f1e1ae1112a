// Host stand-in: how one body of the Sable stand-in's physics moves (dev.ryanhcode.sable.sublevel.system.SubLevelPhysicsSystem).
package standin;

import org.joml.Vector3d;

/**
 * The velocity (blocks a second) and spin (radians a second about each axis) of a body; whether it
 * falls and strikes the level's blocks. Sub-levels given the same motion are linked into one body.
 */
public final class SubLevelMotion {
    public final Vector3d velocity;
    public final Vector3d spin;
    public final boolean gravity;

    public SubLevelMotion(Vector3d velocity, Vector3d spin, boolean gravity) {
        this.velocity = velocity;
        this.spin = spin;
        this.gravity = gravity;
    }

    public boolean atRest() {
        return velocity.lengthSquared() < 1.0E-4 && spin.lengthSquared() < 1.0E-4;
    }
}
