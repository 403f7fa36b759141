/*
 * Stand-in for Paper's Creeper.
 */
package org.bukkit.entity;

import org.bukkit.Location;

/**
 * No fuse state.
 */
public class Creeper extends Monster {

    public Creeper(int id, Location location) {
        super(EntityType.CREEPER, id, location);
    }
}
