/*
 * Keeps stored records in step with entities leaving the world. Live tamed wolves and owned foxes
 * are saved when they are removed, and tamed wolves that die have their record deleted.
 */
package me.ixnono.myWolfs;

import com.destroystokyo.paper.event.entity.EntityRemoveFromWorldEvent;

import org.bukkit.entity.Fox;
import org.bukkit.entity.Wolf;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.persistence.PersistentDataType;

public class WolfSafetyListener implements Listener {

    @EventHandler
    public void onEntityRemoveFromWorld(EntityRemoveFromWorldEvent event) {
        if (event.getEntity() instanceof Wolf wolf) {
            if (wolf.isTamed()) {
                // A wolf with no health is dying. Skipping it stops updateWolf from recreating the
                // record that onWolfDeath deletes.
                if (wolf.getHealth() > 0) {
                    WolfDataManager.updateWolf(wolf);
                }
                // The aggro lock is cleared for every removed tamed wolf, dead or alive.
                DuelManager.clearAggroLock(wolf.getUniqueId());
            }
        }

        if (event.getEntity() instanceof Fox fox) {
            String owner = fox.getPersistentDataContainer().get(MyWolfs.KEY_FOX_OWNER, PersistentDataType.STRING);
            // Only foxes with a non-empty owner value are saved.
            if (owner != null && !owner.isEmpty()) {
                if (fox.getHealth() > 0) {
                    FoxDataManager.updateFox(fox);
                }
            }
        }
    }

    @EventHandler
    public void onWolfDeath(EntityDeathEvent event) {
        if (event.getEntity() instanceof Wolf wolf) {
            if (wolf.isTamed()) {
                // deleteWolfById removes the record, saves wolves.yml and also clears the aggro lock.
                WolfDataManager.deleteWolfById(wolf.getUniqueId());
            }
        }
    }
}
