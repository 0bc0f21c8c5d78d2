// Stand-in for Minecraft's read-only score.
package net.minecraft.world.scores;

public interface ReadOnlyScoreInfo {
    int value();
}
