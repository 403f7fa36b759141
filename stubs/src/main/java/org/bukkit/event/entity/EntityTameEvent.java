/*
 * Stand-in for Paper's EntityTameEvent: an animal is about to be tamed by its owner.
 */
package org.bukkit.event.entity;

import org.bukkit.entity.AnimalTamer;
import org.bukkit.entity.LivingEntity;
import org.bukkit.event.Cancellable;

public class EntityTameEvent extends EntityEvent implements Cancellable {

    private final AnimalTamer owner;

    public EntityTameEvent(LivingEntity entity, AnimalTamer owner) {
        super(entity);
        this.owner = owner;
    }

    @Override
    public LivingEntity getEntity() {
        return (LivingEntity) entity;
    }

    public AnimalTamer getOwner() {
        return owner;
    }
}
