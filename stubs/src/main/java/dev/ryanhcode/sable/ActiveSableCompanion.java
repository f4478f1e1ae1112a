// Plain stand-in for Sable (physics sub-levels): only what model_injuries calls.
package dev.ryanhcode.sable;

import java.util.Map;
import java.util.WeakHashMap;

import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.sublevel.SubLevel;
import net.minecraft.core.Vec3i;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

/** Which sub-level carries an entity, and which one a block of a plot belongs to. */
public class ActiveSableCompanion {
    /** The sub-level each entity is tracked on (set through Sable's entity extension): the one that carries it. */
    public final Map<Entity, SubLevel> tracking = new WeakHashMap<>();

    /** The sub-level the entity is tracked on, or else the one its root vehicle is tracked on; null for none. */
    public SubLevel getTrackingOrVehicleSubLevel(Entity entity) {
        SubLevel own = tracking.get(entity);
        return own != null ? own : tracking.get(entity.getRootVehicle());
    }

    /** The sub-level whose plot holds that block position, or null for a block of the world itself. */
    public SubLevel getContaining(Level level, Vec3i pos) {
        for (SubLevel sub : SubLevelContainer.getContainer(level).getAllSubLevels()) {
            if (!sub.isRemoved() && sub.getPlot().contains(pos)) return sub;
        }
        return null;
    }
}
