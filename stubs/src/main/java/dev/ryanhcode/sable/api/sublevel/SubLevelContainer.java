// Plain stand-in for Sable (physics sub-levels): only what model_injuries calls.
package dev.ryanhcode.sable.api.sublevel;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import dev.ryanhcode.sable.companion.math.Pose3d;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.SubLevel;
import dev.ryanhcode.sable.sublevel.plot.LevelPlot;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

/** A level's sub-levels, by id; each gets a plot of its own, far out in the level, that is never handed out again. */
public class SubLevelContainer {
    private static final int PLOTS = 1 << 22;
    private static final Map<Level, SubLevelContainer> CONTAINERS = new WeakHashMap<>();
    private final Level level;
    private final Map<UUID, SubLevel> subLevels = new LinkedHashMap<>();

    private SubLevelContainer(Level level) {
        this.level = level;
    }

    public static SubLevelContainer getContainer(Level level) {
        return CONTAINERS.computeIfAbsent(level, SubLevelContainer::new);
    }

    /** The sub-level with that id, removed ones included (they say so); null for none. */
    public SubLevel getSubLevel(UUID id) {
        return subLevels.get(id);
    }

    /** A new sub-level placed by the pose, with an empty plot. */
    public SubLevel allocateNewSubLevel(Pose3d pose) {
        LevelPlot plot = new LevelPlot(level, new BlockPos(PLOTS + 2 * LevelPlot.SIZE * subLevels.size(), 0, PLOTS));
        SubLevel sub = new ServerSubLevel(level, pose, plot);
        subLevels.put(sub.getUniqueId(), sub);
        return sub;
    }

    public Collection<SubLevel> getAllSubLevels() {
        return subLevels.values();
    }
}
