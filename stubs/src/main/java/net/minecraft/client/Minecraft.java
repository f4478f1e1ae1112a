// Plain stand-in for Minecraft 1.21.1: only what model_injuries calls.
package net.minecraft.client;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.platform.Window;

import java.io.File;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.components.DebugScreenOverlay;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.phys.HitResult;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.common.NeoForge;

/**
 * The game client: the local player and its level, the open screen, options, the window and the
 * render targets. The host creates one; getInstance() returns it.
 */
public class Minecraft {
    private static Minecraft instance;

    public final File gameDirectory;
    public final Options options = new Options();
    public final Font font = new Font();
    public final Gui gui = new Gui();
    public final MouseHandler mouseHandler = new MouseHandler();
    public final GameRenderer gameRenderer = new GameRenderer(this);
    public LocalPlayer player;
    public ClientLevel level;
    public HitResult hitResult;
    public Screen screen;
    private final Window window;
    private final RenderTarget mainRenderTarget;
    private final RenderBuffers renderBuffers;
    private final ResourceManager resourceManager;
    private final TextureManager textureManager = new TextureManager();
    private final SoundManager soundManager = new SoundManager();
    private final BlockRenderDispatcher blockRenderer = new BlockRenderDispatcher();
    private final DebugScreenOverlay debugOverlay = new DebugScreenOverlay();
    private boolean windowActive = true;

    public Minecraft(File gameDirectory, Window window, ResourceManager resourceManager) {
        this.gameDirectory = gameDirectory;
        this.window = window;
        this.resourceManager = resourceManager;
        this.mainRenderTarget = new RenderTarget(window.getWidth(), window.getHeight());
        this.renderBuffers = new RenderBuffers(mainRenderTarget, window.getGuiScale());
        instance = this;
    }

    public static Minecraft getInstance() {
        return instance;
    }

    /**
     * Replaces the open screen (null closes it); the new one is initialised at the GUI size. NeoForge's
     * ScreenEvent.Opening may swap the new screen or, cancelled, keep the current one.
     */
    public void setScreen(Screen screen) {
        // A null screen just closes the open one in this stub, whereas Minecraft replaces null
        // with the title screen when no level is loaded, or the death screen for a dead player.
        if (screen != null) {
            ScreenEvent.Opening opening = NeoForge.EVENT_BUS.post(new ScreenEvent.Opening(screen));
            if (opening.isCanceled()) return;
            screen = opening.getNewScreen();
        }
        if (this.screen != null) this.screen.removed();
        this.screen = screen;
        if (screen != null) screen.init(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
    }

    /** Single player: the game pauses while a pausing screen is open. */
    public boolean isPaused() {
        // This stub checks only the screen, so a pausing screen pauses in multiplayer too;
        // Minecraft also requires a singleplayer server that is not published to LAN.
        return screen != null && screen.isPauseScreen();
    }

    /**
     * windowActive is never changed in this stub, so this always gives true, unlike Minecraft,
     * where it follows the window's focus.
     */
    public boolean isWindowActive() {
        return windowActive;
    }

    public ClientPacketListener getConnection() {
        return player == null ? null : player.connection;
    }

    public Window getWindow() {
        return window;
    }

    public DebugScreenOverlay getDebugOverlay() {
        return debugOverlay;
    }

    public SoundManager getSoundManager() {
        return soundManager;
    }

    public RenderBuffers renderBuffers() {
        return renderBuffers;
    }

    public RenderTarget getMainRenderTarget() {
        return mainRenderTarget;
    }

    public TextureManager getTextureManager() {
        return textureManager;
    }

    public ResourceManager getResourceManager() {
        return resourceManager;
    }

    public BlockRenderDispatcher getBlockRenderer() {
        return blockRenderer;
    }
}
