package dev.belravia;

import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.server.level.ServerPlayer;
import standin.Host;

/**
 * The stand-in host, started once per test JVM through the launcher's own bootstrap, with the other mods that the
 * test run names in "host.mods" (see mod.xml: one run per group of optional mods); each test joins its own players.
 */
public final class TestHost {
    private static Host host;
    private static final AtomicInteger PLAYERS = new AtomicInteger();

    private TestHost() {
    }

    public static synchronized Host get() {
        if (host == null) {
            try {
                String mods = System.getProperty("host.mods", "");
                host = Host.start(Files.createTempDirectory("model_injuries"), mods.isEmpty() ? List.of() : List.of(mods.split(",")));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        return host;
    }

    /** A newly joined player with a name of its own. */
    public static ServerPlayer join() {
        return get().join("Player" + PLAYERS.incrementAndGet());
    }
}
