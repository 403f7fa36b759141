/*
 * Stand-in for Paper's Material: the item types that MyWolfs and its config name.
 */
package org.bukkit;

public enum Material {
    AIR, CHICKEN, DIAMOND, EMERALD, GOLD_INGOT, IRON_INGOT
}
