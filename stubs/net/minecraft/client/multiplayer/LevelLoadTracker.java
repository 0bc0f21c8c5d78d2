// Stand-in for Minecraft's level load tracker: the world's load progress once it is known.
package net.minecraft.client.multiplayer;

public class LevelLoadTracker {
    private float progress = -1f;

    public boolean hasProgress() {
        return progress >= 0f;
    }

    /** The progress, 0 to 1, or -1 while unknown. */
    public float progress() {
        return progress;
    }

    public void setProgress(float progress) {
        this.progress = progress;
    }
}
