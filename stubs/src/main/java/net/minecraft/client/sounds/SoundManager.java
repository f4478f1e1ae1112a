// Plain stand-in for Minecraft 1.21.1: only what model_injuries calls.
package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.resources.sounds.SoundInstance;

/** Plays sounds: there is no audio here, so a played sound is printed. */
public class SoundManager {
    /** Every sound played, oldest first. */
    public final List<SoundInstance> played = new ArrayList<>();

    public void play(SoundInstance sound) {
        played.add(sound);
        System.out.println(String.format(Locale.ROOT, "[sound] %s volume %.2f pitch %.2f",
                sound.getLocation(), sound.getVolume(), sound.getPitch()));
    }
}
