// Host stand-in: what Sable's own mixin adds to every entity (dev.ryanhcode.sable), applied by the host's agent.
package standin.mixin;

import org.spongepowered.asm.mixin.Mixin;

import dev.ryanhcode.sable.Sable;
import dev.ryanhcode.sable.mixinterface.entity.entity_sublevel_collision.EntityMovementExtension;
import dev.ryanhcode.sable.sublevel.SubLevel;
import net.minecraft.world.entity.Entity;

/** Entities can be told which sub-level they stand on; Sable's companion keeps it. */
@Mixin(Entity.class)
public abstract class SableEntityMixin implements EntityMovementExtension {
    @Override
    public void sable$setTrackingSubLevel(SubLevel subLevel) {
        if (subLevel == null) Sable.HELPER.tracking.remove((Entity) (Object) this);
        else Sable.HELPER.tracking.put((Entity) (Object) this, subLevel);
    }
}
