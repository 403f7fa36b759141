/*
 * Two handlers share the entity-to-entity damage event. One tags any entity hit by a tamed wolf
 * with that wolf's UUID as its last attacker. The other cancels a player's hit on their own wolf
 * unless settings.wolf_friendly_fire is true.
 */
package me.ixnono.myWolfs;

import org.bukkit.entity.Player;
import org.bukkit.entity.Wolf;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.persistence.PersistentDataType;

public class CombatListener implements Listener {

    @EventHandler
    public void onDamage(EntityDamageByEntityEvent event) {
        if (event.getDamager() instanceof Wolf wolf && wolf.isTamed()) {
            // Each hit overwrites the tag, so only the most recent tamed wolf is kept. Without
            // ignoreCancelled the tag is written even when the damage event is cancelled.
            event.getEntity().getPersistentDataContainer().set(MyWolfs.KEY_LAST_ATTACKER, PersistentDataType.STRING, wolf.getUniqueId().toString());
        }
    }

    @EventHandler
    public void onWolfFriendlyFire(EntityDamageByEntityEvent event) {
        // The default is false, so hits on your own wolf are blocked when the key is missing.
        if (MyWolfs.getInstance().getConfig().getBoolean("settings.wolf_friendly_fire", false)) return;

        if (event.getDamager() instanceof Player player) {
            if (event.getEntity() instanceof Wolf wolf) {
                if (player.equals(wolf.getOwner())) {
                    event.setCancelled(true);
                }
            }
        }
    }
}
