// Replacement for the TACZ gun mod: only the members model_injuries calls.
package com.tacz.guns.api;

import com.tacz.guns.client.resource.index.ClientGunIndex;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import net.minecraft.resources.ResourceLocation;

/** The guns the client has loaded, by gun id. */
public class TimelessAPI {
    private static final Map<ResourceLocation, ClientGunIndex> CLIENT_GUNS = new HashMap<>();

    public static Optional<ClientGunIndex> getClientGunIndex(ResourceLocation id) {
        return Optional.ofNullable(CLIENT_GUNS.get(id));
    }

    public static Set<Map.Entry<ResourceLocation, ClientGunIndex>> getAllClientGunIndex() {
        return CLIENT_GUNS.entrySet();
    }
}
