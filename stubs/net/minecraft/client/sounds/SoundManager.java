// Stand-in for Minecraft's sound manager: keeps the playing instances (no audio), ticks the tickable ones each
// client tick and drops the stopped ones.
package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.resources.sounds.TickableSoundInstance;

public class SoundManager {
    private final List<SoundInstance> playing = new ArrayList<>();

    /**
     * Starts the sound: not when it is already playing or a stopped tickable one, silently when its volume is 0
     * and it may start silent, not at all when its volume is 0 and it may not.
     */
    public SoundEngine.PlayResult play(SoundInstance sound) {
        if (playing.contains(sound) || sound instanceof TickableSoundInstance tickable && tickable.isStopped())
            return SoundEngine.PlayResult.NOT_STARTED;
        boolean silent = sound.getVolume() <= 0f;
        if (silent && !sound.canStartSilent()) return SoundEngine.PlayResult.NOT_STARTED;
        playing.add(sound);
        return silent ? SoundEngine.PlayResult.STARTED_SILENTLY : SoundEngine.PlayResult.STARTED;
    }

    public boolean isActive(SoundInstance sound) {
        return playing.contains(sound);
    }

    /**
     * One client tick: each playing tickable sound ticks; stopped ones and sounds that do not loop (they have
     * played out) are dropped.
     */
    public void tick() {
        for (SoundInstance sound : List.copyOf(playing)) {
            if (sound instanceof TickableSoundInstance tickable && !tickable.isStopped()) tickable.tick();
            if (sound instanceof TickableSoundInstance tickable && tickable.isStopped() || !sound.isLooping()) playing.remove(sound);
        }
    }

    /** The playing sounds, in the order they started. */
    public List<SoundInstance> playing() {
        return List.copyOf(playing);
    }
}
