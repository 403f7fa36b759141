/*
 * Stand-in for Paper's Monster: a hostile mob such as a zombie or a skeleton.
 */
package org.bukkit.entity;

import org.bukkit.Location;

public class Monster extends Mob {

    public Monster(EntityType type, int id, Location location) {
        super(type, id, location);
    }
}
