/*
 * Stand-in for Paper's Attribute, in the order of EntityType's defaults.
 */
package org.bukkit.attribute;

public enum Attribute {
    MAX_HEALTH, ATTACK_DAMAGE, MOVEMENT_SPEED, ARMOR
}
