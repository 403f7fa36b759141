/*
 * Stand-in for Paper's PlayerDeathEvent: a player died; cancelling it keeps them alive.
 */
package org.bukkit.event.entity;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;

public class PlayerDeathEvent extends EntityDeathEvent implements Cancellable {

    public PlayerDeathEvent(Player player) {
        super(player);
    }

    @Override
    public Player getEntity() {
        return (Player) entity;
    }
}
