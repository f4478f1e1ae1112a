package dev.belravia;

import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.server.level.ServerPlayer;
import standin.Host;

/** The stand-in host, started once per test JVM through the launcher's own bootstrap; each test joins its own players. */
public final class TestHost {
    private static Host host;
    private static final AtomicInteger PLAYERS = new AtomicInteger();

    private TestHost() {
    }

    public static synchronized Host get() {
        if (host == null) {
            try {
                host = Host.start(Files.createTempDirectory("model_injuries"), List.of());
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
