/*
 * Stand-in for Paper's Criteria: what drives an objective; DUMMY is set only by plugins.
 */
package org.bukkit.scoreboard;

public final class Criteria {

    public static final Criteria DUMMY = new Criteria("dummy");

    private final String name;

    private Criteria(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
