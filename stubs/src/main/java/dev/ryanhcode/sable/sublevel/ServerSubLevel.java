// Plain stand-in for Sable (physics sub-levels): only what model_injuries calls.
package dev.ryanhcode.sable.sublevel;

import dev.ryanhcode.sable.companion.math.Pose3d;
import dev.ryanhcode.sable.sublevel.plot.LevelPlot;
import net.minecraft.world.level.Level;

/** A sub-level on the server side. */
public class ServerSubLevel extends SubLevel {
    public ServerSubLevel(Level level, Pose3d pose, LevelPlot plot) {
        super(level, pose, plot);
    }
}
