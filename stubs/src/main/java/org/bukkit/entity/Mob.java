/*
 * Stand-in for Paper's Mob: a living entity with a target. Setting the target fires no event.
 */
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;

public class Mob extends LivingEntity {

    private LivingEntity target;

    protected Mob(EntityType type, int id, Location location) {
        super(type, UUID.randomUUID(), id, location);
    }

    public LivingEntity getTarget() {
        return target;
    }

    public void setTarget(LivingEntity target) {
        this.target = target;
    }
}
