/*
 * Stand-in for Paper's Team: entries (player names or entity UUIDs) under a unique name; its
 * colour is taken but nothing draws it here.
 */
package org.bukkit.scoreboard;

import java.util.LinkedHashSet;
import java.util.Set;

import net.kyori.adventure.text.format.NamedTextColor;

public class Team {

    private final Scoreboard board;
    private final String name;
    private final Set<String> entries = new LinkedHashSet<>();

    Team(Scoreboard board, String name) {
        this.board = board;
        this.name = name;
    }

    public void addEntry(String entry) {
        entries.add(entry);
    }

    public void color(NamedTextColor color) {
    }

    /** Removes the team, and with it its entries, from its scoreboard. */
    public void unregister() {
        board.teams.remove(name);
        entries.clear();
    }
}
