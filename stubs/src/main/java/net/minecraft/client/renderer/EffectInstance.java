// Plain stand-in for Minecraft 1.21.1: only what model_injuries calls.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.shaders.AbstractUniform;

import java.util.HashMap;
import java.util.Map;

/** A shader program of a post pass and its uniforms by name. */
public class EffectInstance {
    private final String name;
    private final Map<String, AbstractUniform> uniforms = new HashMap<>();

    public EffectInstance(String name) {
        this.name = name;
    }

    /** The named uniform (created on first use, so a missing one never fails). */
    public AbstractUniform safeGetUniform(String name) {
        return uniforms.computeIfAbsent(name, n -> new AbstractUniform());
    }
}
