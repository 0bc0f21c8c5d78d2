// Stand-in for Minecraft's tickable sound base: a sound that can stop itself.
package net.minecraft.client.resources.sounds;

import java.util.random.RandomGenerator;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;

public abstract class AbstractTickableSoundInstance extends AbstractSoundInstance implements TickableSoundInstance {
    private boolean stopped;

    protected AbstractTickableSoundInstance(SoundEvent event, SoundSource source, RandomGenerator random) {
        super(event, source, random);
    }

    @Override
    public boolean isStopped() {
        return stopped;
    }

    /**
     * Only marks the sound stopped; Minecraft's stop also clears looping.
     */
    protected final void stop() {
        stopped = true;
    }
}
