// Plain stand-in for Minecraft 1.21.1: only what model_injuries calls.
package net.minecraft.network.syncher;

import net.minecraft.world.entity.Entity;

/** An entity's synced values; the entity declares them on the Builder its constructor passes it. */
public class SynchedEntityData {
    private final Entity entity;

    private SynchedEntityData(Entity entity) { this.entity = entity; }

    public static class Builder {
        private final Entity entity;

        public Builder(Entity entity) { this.entity = entity; }

        public SynchedEntityData build() { return new SynchedEntityData(entity); }
    }
}
