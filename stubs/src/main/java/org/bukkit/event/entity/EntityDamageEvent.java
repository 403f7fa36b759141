/*
 * Stand-in for Paper's EntityDamageEvent: an entity takes damage; its final damage is the damage
 * here, as no armour or effect reduces it.
 */
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;
import org.bukkit.event.Cancellable;

public class EntityDamageEvent extends EntityEvent implements Cancellable {

    private final double damage;

    public EntityDamageEvent(Entity damagee, double damage) {
        super(damagee);
        this.damage = damage;
    }

    public double getFinalDamage() {
        return damage;
    }
}
