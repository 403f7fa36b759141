/*
 * Stand-in for Paper's EventPriority: NORMAL handlers run before HIGHEST ones.
 */
package org.bukkit.event;

public enum EventPriority {
    NORMAL, HIGHEST
}
