/*
 * Stand-in for Paper's AnimalTamer: who can own a tamed animal.
 */
package org.bukkit.entity;

import java.util.UUID;

public interface AnimalTamer {

    UUID getUniqueId();

    String getName();
}
