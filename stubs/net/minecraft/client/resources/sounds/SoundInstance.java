// Stand-in for Minecraft's sound instance: what a playing sound tells the sound manager. Only what the mod
// and the host call.
package net.minecraft.client.resources.sounds;

import java.util.random.RandomGenerator;

import net.minecraft.client.sounds.SoundManager;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundSource;

public interface SoundInstance {
    /** A random source (Minecraft's RandomSource; the mod only passes it on). */
    static RandomGenerator createUnseededRandom() {
        return RandomGenerator.getDefault();
    }

    Identifier getLocation();

    SoundSource getSource();

    float getVolume();

    float getPitch();

    double getX();

    double getY();

    double getZ();

    boolean isLooping();

    int getDelay();

    boolean isRelative();

    Attenuation getAttenuation();

    /** Whether it may start while its volume is 0. */
    default boolean canStartSilent() {
        return false;
    }

    enum Attenuation {
        NONE,
        LINEAR
    }
}
