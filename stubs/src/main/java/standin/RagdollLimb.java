// Host stand-in: the body parts that the Sable Player Ragdoll stand-in builds a ragdoll from (dev.leo.sableplayerragdoll).
package standin;

import org.joml.Vector3d;

import net.minecraft.world.phys.AABB;

/**
 * A part of a ragdoll: its place in an upright body (feet at the origin, x to the body's left,
 * y up, z forward) and its size; its part block is shaped by it, centred in the block.
 */
public enum RagdollLimb {
    TORSO(0, 1.125, .5, .75, .25), HEAD(0, 1.75, .5, .5, .5), LEFT_ARM(.375, 1.125, .25, .75, .25),
    RIGHT_ARM(-.375, 1.125, .25, .75, .25), LEFT_LEG(.125, .375, .25, .75, .25), RIGHT_LEG(-.125, .375, .25, .75, .25);

    public final Vector3d centre;
    public final AABB shape;

    RagdollLimb(double x, double y, double width, double height, double depth) {
        centre = new Vector3d(x, y, 0);
        shape = new AABB(.5 - width / 2, .5 - height / 2, .5 - depth / 2, .5 + width / 2, .5 + height / 2, .5 + depth / 2);
    }
}
