// Plain stand-in for Sable (physics sub-levels): only what model_injuries calls.
package dev.ryanhcode.sable.mixinterface.entity.entity_sublevel_collision;

import dev.ryanhcode.sable.sublevel.SubLevel;

/** What Sable adds to every entity (the host's stand-in mixin standin.mixin.SableEntityMixin does). */
public interface EntityMovementExtension {
    /** The entity now stands on that sub-level and is carried by it; null: on none. */
    void sable$setTrackingSubLevel(SubLevel subLevel);
}
