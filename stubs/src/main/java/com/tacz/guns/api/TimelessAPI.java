// Replacement for the TACZ gun mod: only the members model_injuries calls.
package com.tacz.guns.api;

import com.tacz.guns.client.resource.index.ClientGunIndex;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import net.minecraft.resources.ResourceLocation;
import standin.Tacz;

/** The guns of the loaded gun packs by gun id: their common index (server data) and client index (display). */
public class TimelessAPI {
    public static Set<Map.Entry<ResourceLocation, Tacz.Gun>> getAllCommonGunIndex() {
        return Tacz.COMMON.entrySet();
    }

    public static Optional<ClientGunIndex> getClientGunIndex(ResourceLocation id) {
        return Optional.ofNullable(Tacz.CLIENT.get(id));
    }

    public static Set<Map.Entry<ResourceLocation, ClientGunIndex>> getAllClientGunIndex() {
        return Tacz.CLIENT.entrySet();
    }
}
