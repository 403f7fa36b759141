/*
 * Stand-in for Paper's OfflinePlayer: a player known by UUID, with a name once seen.
 */
package org.bukkit;

import org.bukkit.entity.AnimalTamer;

public interface OfflinePlayer extends AnimalTamer {

    boolean isOnline();
}
