/*
 * Stand-in for Paper's EntityRemoveFromWorldEvent: an entity leaves the world, because it was
 * removed, died or its chunk unloaded.
 */
package com.destroystokyo.paper.event.entity;

import org.bukkit.entity.Entity;
import org.bukkit.event.entity.EntityEvent;

public class EntityRemoveFromWorldEvent extends EntityEvent {

    public EntityRemoveFromWorldEvent(Entity entity) {
        super(entity);
    }
}
