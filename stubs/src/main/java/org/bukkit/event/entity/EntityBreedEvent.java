/*
 * Stand-in for Paper's EntityBreedEvent: two parents made a child.
 */
package org.bukkit.event.entity;

import org.bukkit.entity.LivingEntity;
import org.bukkit.event.Cancellable;

/**
 * Unlike Paper's, this stub has no breeder, bred-with item or experience.
 */
public class EntityBreedEvent extends EntityEvent implements Cancellable {

    private final LivingEntity mother;
    private final LivingEntity father;

    public EntityBreedEvent(LivingEntity child, LivingEntity mother, LivingEntity father) {
        super(child);
        this.mother = mother;
        this.father = father;
    }

    @Override
    public LivingEntity getEntity() {
        return (LivingEntity) entity;
    }

    public LivingEntity getMother() {
        return mother;
    }

    public LivingEntity getFather() {
        return father;
    }
}
