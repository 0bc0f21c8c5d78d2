// Stand-in for Minecraft's music manager: game music that plays until stopped.
package net.minecraft.client.sounds;

public class MusicManager {
    private int stops;

    public void stopPlaying() {
        stops++;
    }

    /** How many times stopPlaying was called. */
    public int stops() {
        return stops;
    }
}
