// Plain stand-in for Minecraft 1.21.1: only what model_injuries calls.
package net.minecraft.gametest.framework;

public class GameTestAssertException extends RuntimeException {
    public GameTestAssertException(String message) {
        super(message);
    }
}
