// Plain stand-in for Minecraft 1.21.1: only what model_injuries calls.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.pipeline.RenderTarget;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;

/**
 * A post-processing chain over the screen: its passes, temporary targets and uniforms. Running the
 * shaders (process) is a no-op here.
 */
public class PostChain implements AutoCloseable {
    private final RenderTarget screenTarget;
    private final ResourceLocation name;
    private final Map<String, RenderTarget> targets = new HashMap<>();
    private final List<PostPass> passes = new ArrayList<>();

    public PostChain(TextureManager textures, ResourceManager resources, RenderTarget screenTarget,
                     ResourceLocation name) throws IOException {
        this.screenTarget = screenTarget;
        this.name = name;
    }

    /** A named temporary target the size of the screen. */
    public RenderTarget getTempTarget(String name) {
        return targets.computeIfAbsent(name, n -> new RenderTarget(screenTarget.viewWidth, screenTarget.viewHeight));
    }

    public PostPass addPass(String program, RenderTarget in, RenderTarget out, boolean linearFilter) throws IOException {
        PostPass pass = new PostPass(program, in, out);
        passes.add(pass);
        return pass;
    }

    public void resize(int width, int height) {
        for (RenderTarget target : targets.values()) target.resize(width, height);
    }

    /** Sets the uniform on every pass. */
    public void setUniform(String name, float value) {
        for (PostPass pass : passes) pass.getEffect().safeGetUniform(name).set(value);
    }

    public void process(float partialTick) {
    }

    @Override
    public void close() {
        passes.clear();
        targets.clear();
    }
}
