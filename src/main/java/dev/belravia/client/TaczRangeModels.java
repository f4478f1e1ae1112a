/*
 * Resolves a preset string to a TACZ gun id and the slot texture used as its icon. A preset
 * starting with "installed:" names one gun id directly. Any other preset goes through the
 * candidate paths from ArmorRangeModels.gunPaths, in order. A gun counts only when its client
 * index has a default display with a non-null slot texture, and each failure gives null rather
 * than an exception.
 */
package dev.belravia.client;

import com.tacz.guns.api.TimelessAPI;
import com.tacz.guns.client.resource.index.ClientGunIndex;

import dev.belravia.core.ArmorRangeModels;

import java.util.Comparator;
import java.util.Map;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;

final class TaczRangeModels {
    /**
     * Pairs the resolved gun id with the texture drawn for it.
     */
    record Icon(ResourceLocation id, ResourceLocation texture) {}

    static Icon find(String preset) {
        // "installed:<gun id>" names a gun directly.
        if (preset.startsWith("installed:")) {
            ResourceLocation id = ResourceLocation.tryParse(preset.substring("installed:".length()));
            // A malformed id makes tryParse return null, so the preset simply gets no icon.
            if (id == null) return null;
            Optional<ClientGunIndex> index = TimelessAPI.getClientGunIndex(id);
            if (index.isEmpty() || index.get().getDefaultDisplay() == null) return null;
            ResourceLocation texture = index.get().getDefaultDisplay().getSlotTexture();
            return texture == null ? null : new Icon(id, texture);
        }
        // Presets try each candidate path under the "tacz" namespace first, then any
        // namespace with the same path; sorting by id keeps an ambiguous path on the
        // same gun every time. No match returns null.
        for (String path : ArmorRangeModels.gunPaths(preset)) {
            ResourceLocation id = ResourceLocation.fromNamespaceAndPath("tacz", path);
            Optional<ClientGunIndex> index = TimelessAPI.getClientGunIndex(id);
            if (index.isPresent() && index.get().getDefaultDisplay() != null) {
                ResourceLocation texture = index.get().getDefaultDisplay().getSlotTexture();
                // A tacz-namespace gun with no slot texture does not end the search; it falls
                // through to the cross-namespace lookup for the same path.
                if (texture != null) return new Icon(id, texture);
            }
            // Sorting happens before the texture filter, so the first id in order that actually
            // has a texture wins. For example, with a:rifle untextured and b:rifle textured, the
            // result is b:rifle.
            Optional<Map.Entry<ResourceLocation, ClientGunIndex>> match = TimelessAPI.getAllClientGunIndex().stream()
                    .filter(entry -> entry.getKey().getPath().equals(path))
                    .sorted(Comparator.comparing(entry -> entry.getKey().toString()))
                    .filter(entry -> entry.getValue().getDefaultDisplay() != null
                            && entry.getValue().getDefaultDisplay().getSlotTexture() != null)
                    .findFirst();
            if (match.isPresent()) return new Icon(match.get().getKey(), match.get().getValue().getDefaultDisplay().getSlotTexture());
        }
        return null;
    }

    private TaczRangeModels() {}
}
