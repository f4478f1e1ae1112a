// Replacement for the TACZ gun mod: only the members model_injuries calls.
package com.tacz.guns.client.resource.index;

import net.minecraft.resources.ResourceLocation;

/** What the client knows about one gun: its default display. */
public class ClientGunIndex {
    private final Display defaultDisplay;

    public ClientGunIndex(Display defaultDisplay) { this.defaultDisplay = defaultDisplay; }

    public Display getDefaultDisplay() { return defaultDisplay; }

    public static class Display {
        private final ResourceLocation slotTexture;

        public Display(ResourceLocation slotTexture) { this.slotTexture = slotTexture; }

        public ResourceLocation getSlotTexture() { return slotTexture; }
    }
}
