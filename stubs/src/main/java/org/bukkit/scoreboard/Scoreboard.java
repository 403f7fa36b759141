/*
 * Stand-in for Paper's Scoreboard: teams by unique name and objectives, one per display slot.
 */
package org.bukkit.scoreboard;

import java.util.LinkedHashMap;
import java.util.Map;

import net.kyori.adventure.text.Component;

public class Scoreboard {

    final Map<String, Team> teams = new LinkedHashMap<>();
    final Map<String, Objective> objectives = new LinkedHashMap<>();

    public Team getTeam(String name) {
        return teams.get(name);
    }

    /**
     * Accepts a null name, which Paper rejects with an IllegalArgumentException.
     */
    public Team registerNewTeam(String name) {
        if (teams.containsKey(name)) throw new IllegalArgumentException("Team " + name + " already exists");
        Team team = new Team(this, name);
        teams.put(name, team);
        return team;
    }

    /**
     * Drops the criteria, which Paper keeps on the objective.
     */
    public Objective registerNewObjective(String name, Criteria criteria, Component displayName) {
        if (objectives.containsKey(name)) throw new IllegalArgumentException("Objective " + name + " already exists");
        Objective objective = new Objective(this, displayName);
        objectives.put(name, objective);
        return objective;
    }

    public Objective getObjective(DisplaySlot slot) {
        for (Objective objective : objectives.values()) {
            if (objective.getDisplaySlot() == slot) return objective;
        }
        return null;
    }
}
