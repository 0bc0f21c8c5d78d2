// Stand-in for Minecraft's sound instance base: the fields a sound sets on itself.
package net.minecraft.client.resources.sounds;

import java.util.random.RandomGenerator;

import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;

public abstract class AbstractSoundInstance implements SoundInstance {
    protected final Identifier location;
    protected final SoundSource source;
    protected final RandomGenerator random;
    protected float volume = 1f;
    protected float pitch = 1f;
    protected double x;
    protected double y;
    protected double z;
    protected boolean looping;
    protected int delay;
    protected Attenuation attenuation = Attenuation.LINEAR;
    protected boolean relative;

    protected AbstractSoundInstance(SoundEvent event, SoundSource source, RandomGenerator random) {
        this.location = event.location();
        this.source = source;
        this.random = random;
    }

    @Override public Identifier getLocation() { return location; }

    @Override public SoundSource getSource() { return source; }

    @Override public float getVolume() { return volume; }

    @Override public float getPitch() { return pitch; }

    @Override public double getX() { return x; }

    @Override public double getY() { return y; }

    @Override public double getZ() { return z; }

    @Override public boolean isLooping() { return looping; }

    @Override public int getDelay() { return delay; }

    @Override public boolean isRelative() { return relative; }

    @Override public Attenuation getAttenuation() { return attenuation; }
}
