/*
 * Stand-in for Paper's Team: a team under a unique name on its scoreboard. Its entries and
 * colour are taken, but nothing reads or draws them here.
 */
package org.bukkit.scoreboard;

import net.kyori.adventure.text.format.NamedTextColor;

public class Team {

    private final Scoreboard board;
    private final String name;

    Team(Scoreboard board, String name) {
        this.board = board;
        this.name = name;
    }

    public void addEntry(String entry) {
    }

    public void color(NamedTextColor color) {
    }

    /** Removes the team from its scoreboard. */
    public void unregister() {
        board.teams.remove(name);
    }
}
