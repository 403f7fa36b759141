/*
 * Stand-in for Paper's EntityTargetLivingEntityEvent: a mob's AI picks a living target.
 */
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.event.Cancellable;

public class EntityTargetLivingEntityEvent extends EntityEvent implements Cancellable {

    private final LivingEntity target;

    public EntityTargetLivingEntityEvent(Entity entity, LivingEntity target) {
        super(entity);
        this.target = target;
    }

    public LivingEntity getTarget() {
        return target;
    }
}
