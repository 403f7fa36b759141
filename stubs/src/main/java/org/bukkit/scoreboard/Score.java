/*
 * Stand-in for Paper's Score: one entry's number in an objective.
 */
package org.bukkit.scoreboard;

public class Score {

    private final String entry;
    private int score;

    Score(String entry) {
        this.entry = entry;
    }

    public String getEntry() {
        return entry;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }
}
