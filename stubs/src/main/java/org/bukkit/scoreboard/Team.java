/*
 * Stand-in for Paper's Team: entries (player names or entity UUIDs) and a colour, which tints
 * the glow of its entities.
 */
package org.bukkit.scoreboard;

import java.util.LinkedHashSet;
import java.util.Set;

import net.kyori.adventure.text.format.NamedTextColor;

public class Team {

    private final Scoreboard board;
    private final String name;
    private final Set<String> entries = new LinkedHashSet<>();
    private NamedTextColor color;

    Team(Scoreboard board, String name) {
        this.board = board;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void addEntry(String entry) {
        entries.add(entry);
    }

    public Set<String> getEntries() {
        return new LinkedHashSet<>(entries);
    }

    public NamedTextColor color() {
        return color;
    }

    public void color(NamedTextColor color) {
        this.color = color;
    }

    /** Removes the team, and with it its entries, from its scoreboard. */
    public void unregister() {
        board.teams.remove(name);
        entries.clear();
    }
}
