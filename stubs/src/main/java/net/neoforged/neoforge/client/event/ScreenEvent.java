// Plain stand-in for NeoForge (Minecraft 1.21.1): only what model_injuries calls.
package net.neoforged.neoforge.client.event;

import net.minecraft.client.gui.screens.Screen;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

/** Posted on the game bus for screens; the Pre input events come before the screen sees the input. */
public abstract class ScreenEvent extends Event {
    private final Screen screen;

    protected ScreenEvent(Screen screen) {
        this.screen = screen;
    }

    public Screen getScreen() {
        return screen;
    }

    /** A screen is about to open; it can be replaced, or cancelled to keep the current one. */
    public static class Opening extends ScreenEvent implements ICancellableEvent {
        private Screen newScreen;

        public Opening(Screen screen) {
            super(screen);
            this.newScreen = screen;
        }

        public Screen getNewScreen() {
            return newScreen;
        }

        public void setNewScreen(Screen newScreen) {
            this.newScreen = newScreen;
        }
    }

    /**
     * The mouse Pre events in this stub carry only the screen, unlike NeoForge, whose mouse events
     * also give the cursor position and input details.
     */
    public abstract static class MouseButtonPressed extends ScreenEvent {
        protected MouseButtonPressed(Screen screen) {
            super(screen);
        }

        public static class Pre extends MouseButtonPressed implements ICancellableEvent {
            public Pre(Screen screen) {
                super(screen);
            }
        }
    }

    public abstract static class MouseButtonReleased extends ScreenEvent {
        protected MouseButtonReleased(Screen screen) {
            super(screen);
        }

        public static class Pre extends MouseButtonReleased implements ICancellableEvent {
            public Pre(Screen screen) {
                super(screen);
            }
        }
    }

    public abstract static class MouseDragged extends ScreenEvent {
        protected MouseDragged(Screen screen) {
            super(screen);
        }

        public static class Pre extends MouseDragged implements ICancellableEvent {
            public Pre(Screen screen) {
                super(screen);
            }
        }
    }

    public abstract static class MouseScrolled extends ScreenEvent {
        protected MouseScrolled(Screen screen) {
            super(screen);
        }

        public static class Pre extends MouseScrolled implements ICancellableEvent {
            public Pre(Screen screen) {
                super(screen);
            }
        }
    }

    /**
     * Only the key code is kept here, while NeoForge's key events also give the scan code and
     * modifier flags.
     */
    public abstract static class KeyPressed extends ScreenEvent {
        private final int keyCode;

        protected KeyPressed(Screen screen, int keyCode) {
            super(screen);
            this.keyCode = keyCode;
        }

        public int getKeyCode() {
            return keyCode;
        }

        public static class Pre extends KeyPressed implements ICancellableEvent {
            public Pre(Screen screen, int keyCode) {
                super(screen, keyCode);
            }
        }
    }
}
