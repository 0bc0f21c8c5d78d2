// Stand-in for Minecraft's sound engine: only the result of asking to play a sound.
package net.minecraft.client.sounds;

public final class SoundEngine {
    private SoundEngine() {
    }

    public enum PlayResult {
        STARTED,
        STARTED_SILENTLY,
        NOT_STARTED
    }
}
