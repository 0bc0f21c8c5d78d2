// Stand-in for Minecraft's sound instance base: the fields a sound sets on itself.
package net.minecraft.client.resources.sounds;

import java.util.random.RandomGenerator;

import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;

public abstract class AbstractSoundInstance implements SoundInstance {
    protected final Identifier location;
    protected float volume = 1f;
    protected float pitch = 1f;
    protected double x;
    protected double y;
    protected double z;
    protected boolean looping;
    protected int delay;
    protected Attenuation attenuation = Attenuation.LINEAR;
    protected boolean relative;

    /**
     * The source and random are ignored here, while Minecraft's constructor keeps both.
     */
    protected AbstractSoundInstance(SoundEvent event, SoundSource source, RandomGenerator random) {
        this.location = event.location();
    }

    @Override public Identifier getLocation() { return location; }

    @Override public float getVolume() { return volume; }

    @Override public float getPitch() { return pitch; }

    @Override public double getX() { return x; }

    @Override public boolean isLooping() { return looping; }
}
