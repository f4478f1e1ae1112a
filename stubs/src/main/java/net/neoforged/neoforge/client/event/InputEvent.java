// Plain stand-in for NeoForge (Minecraft 1.21.1): only what model_injuries calls.
package net.neoforged.neoforge.client.event;

import net.minecraft.client.KeyMapping;
import net.minecraft.world.InteractionHand;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

/** Posted on the game bus for player input. */
public abstract class InputEvent extends Event {
    /**
     * The attack (button 0), use (button 1) or pick (button 2) key fired. Cancelling stops the action;
     * whether the hand still swings is set separately.
     */
    public static class InteractionKeyMappingTriggered extends InputEvent implements ICancellableEvent {
        private final int button;
        private final InteractionHand hand;

        public InteractionKeyMappingTriggered(int button, KeyMapping keyMapping, InteractionHand hand) {
            this.button = button;
            this.hand = hand;
        }

        public boolean isAttack() {
            return button == 0;
        }

        public boolean isUseItem() {
            return button == 1;
        }

        public InteractionHand getHand() {
            return hand;
        }

        /** Whether the hand still swings: the host draws no swing. */
        public void setSwingHand(boolean swing) {
        }
    }
}
