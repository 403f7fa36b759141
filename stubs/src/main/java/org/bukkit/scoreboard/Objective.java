/*
 * Stand-in for Paper's Objective: a titled set of scores, shown in at most one display slot.
 */
package org.bukkit.scoreboard;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.kyori.adventure.text.Component;

public class Objective {

    private final Scoreboard board;
    private final Component displayName;
    private final Map<String, Score> scores = new LinkedHashMap<>();
    private DisplaySlot slot;

    Objective(Scoreboard board, Component displayName) {
        this.board = board;
        this.displayName = displayName;
    }

    public Component displayName() {
        return displayName;
    }

    public DisplaySlot getDisplaySlot() {
        return slot;
    }

    /** Takes the slot from any other objective of the same scoreboard that shows there. */
    public void setDisplaySlot(DisplaySlot slot) {
        for (Objective other : board.objectives.values()) {
            if (other.slot == slot) other.slot = null;
        }
        this.slot = slot;
    }

    public Score getScore(String entry) {
        return scores.computeIfAbsent(entry, Score::new);
    }

    public List<Score> getScores() {
        return new ArrayList<>(scores.values());
    }
}
