// Stand-in for Minecraft's scoreboard: objectives by name, scores per holder name.
package net.minecraft.world.scores;

import java.util.HashMap;
import java.util.Map;

public class Scoreboard {
    private final Map<String, Objective> objectives = new HashMap<>();
    private final Map<String, Map<String, int[]>> scores = new HashMap<>();

    /**
     * A name already taken gives the existing objective here; Minecraft's throws.
     */
    public Objective addObjective(String name) {
        return objectives.computeIfAbsent(name, Objective::new);
    }

    public Objective getObjective(String name) {
        return objectives.get(name);
    }

    public ReadOnlyScoreInfo getPlayerScoreInfo(ScoreHolder holder, Objective objective) {
        int[] score = scores.getOrDefault(objective.getName(), Map.of()).get(holder.getScoreboardName());
        return score == null ? null : () -> score[0];
    }

    public ScoreAccess getOrCreatePlayerScore(ScoreHolder holder, Objective objective) {
        int[] score = scores.computeIfAbsent(objective.getName(), name -> new HashMap<>())
                .computeIfAbsent(holder.getScoreboardName(), name -> new int[1]);
        return new ScoreAccess() {
            @Override public int get() { return score[0]; }
            @Override public void set(int value) { score[0] = value; }
        };
    }
}
