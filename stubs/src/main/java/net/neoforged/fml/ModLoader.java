// Plain stand-in for NeoForge (Minecraft 1.21.1): hands an event from the game to every mod's bus.
package net.neoforged.fml;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;

public final class ModLoader {
    private static final List<IEventBus> MOD_BUSES = new CopyOnWriteArrayList<>();

    private ModLoader() {
    }

    public static void addModBus(IEventBus bus) {
        MOD_BUSES.add(bus);
    }

    public static void postEvent(Event event) {
        for (IEventBus bus : MOD_BUSES) bus.post(event);
    }
}
