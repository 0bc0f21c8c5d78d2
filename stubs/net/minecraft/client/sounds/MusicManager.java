// Stand-in for Minecraft's music manager: game music that plays until stopped.
package net.minecraft.client.sounds;

public class MusicManager {
    private boolean playing = true;
    private int stops;

    public void stopPlaying() {
        playing = false;
        stops++;
    }

    public boolean isPlaying() {
        return playing;
    }

    /** How many times stopPlaying was called. */
    public int stops() {
        return stops;
    }
}
