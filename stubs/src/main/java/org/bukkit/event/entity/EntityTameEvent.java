/*
 * Stand-in for Paper's EntityTameEvent: an animal is about to be tamed.
 */
package org.bukkit.event.entity;

import org.bukkit.entity.LivingEntity;
import org.bukkit.event.Cancellable;

public class EntityTameEvent extends EntityEvent implements Cancellable {

    public EntityTameEvent(LivingEntity entity) {
        super(entity);
    }

    @Override
    public LivingEntity getEntity() {
        return (LivingEntity) entity;
    }
}
