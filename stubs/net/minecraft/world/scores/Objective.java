// Stand-in for Minecraft's scoreboard objective: a name.
package net.minecraft.world.scores;

public record Objective(String getName) {
}
