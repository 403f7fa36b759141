/*
 * Stand-in for Paper's PotionEffectType: the effects MyWolfs gives.
 */
package org.bukkit.potion;

public enum PotionEffectType {
    INVISIBILITY, LEVITATION, REGENERATION
}
