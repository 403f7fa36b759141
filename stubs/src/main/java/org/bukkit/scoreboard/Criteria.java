/*
 * Stand-in for Paper's Criteria: what drives an objective; DUMMY is set only by plugins.
 */
package org.bukkit.scoreboard;

public final class Criteria {

    public static final Criteria DUMMY = new Criteria();

    private Criteria() {
    }
}
