// Stand-in for Minecraft's sound instance: what a playing sound tells the sound manager. Only what the mod
// and the host call.
package net.minecraft.client.resources.sounds;

import java.util.random.RandomGenerator;

import net.minecraft.resources.Identifier;

public interface SoundInstance {
    /** A random source (Minecraft's RandomSource; the mod only passes it on). */
    static RandomGenerator createUnseededRandom() {
        return RandomGenerator.getDefault();
    }

    Identifier getLocation();

    float getVolume();

    float getPitch();

    double getX();

    boolean isLooping();

    /** Whether it may start while its volume is 0. */
    default boolean canStartSilent() {
        return false;
    }

    enum Attenuation {
        NONE,
        LINEAR
    }
}
