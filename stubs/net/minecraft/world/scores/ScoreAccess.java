// Stand-in for Minecraft's writable score.
package net.minecraft.world.scores;

public interface ScoreAccess {
    int get();

    void set(int value);
}
