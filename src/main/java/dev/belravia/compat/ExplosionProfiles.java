/*
 * Gives the radius used when an explosion hits entities. For explosions of an optional external
 * class, found by reflection on first use, it calls that class's own entity radius method. For any
 * other explosion, or once such a call has failed, it returns the explosion's normal radius.
 */
package dev.belravia.compat;

import java.lang.invoke.MethodHandle;

import net.minecraft.world.level.Explosion;

public final class ExplosionProfiles {
    private static boolean checked;
    private static Class<?> custom;
    private static MethodHandle entityRadius;

    public static float entityRadius(Explosion explosion) {
        if (!checked) {
            checked = true;
            try {
                custom = Class.forName("rbasamoyai.createbigcannons.remix.CustomExplosion", false,
                        ExplosionProfiles.class.getClassLoader());
                entityRadius = ExactApiBinding.bind(custom, "getEntityRadius", float.class, false);
            } catch (ReflectiveOperationException exception) {
                custom = null;
            }
        }
        if (custom != null && custom.isInstance(explosion)) {
            try {
                return (float) entityRadius.invoke(explosion);
            } catch (VirtualMachineError error) {
                throw error;
            } catch (Throwable throwable) {
                // Clearing the class makes every later call fall through to the normal radius.
                custom = null;
            }
        }
        return explosion.radius();
    }

    private ExplosionProfiles() {}
}
