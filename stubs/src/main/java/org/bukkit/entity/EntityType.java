/*
 * Stand-in for Paper's EntityType, with each type's vanilla attribute defaults: max health,
 * attack damage, movement speed and armor.
 */
package org.bukkit.entity;

public enum EntityType {
    WOLF(8, 4, 0.3, 0),
    FOX(10, 2, 0.3, 0),
    ZOMBIE(20, 3, 0.23, 2),
    SKELETON(20, 2, 0.25, 0),
    CREEPER(20, 2, 0.25, 0),
    PLAYER(20, 1, 0.1, 0);

    final double[] defaults;

    EntityType(double maxHealth, double attackDamage, double movementSpeed, double armor) {
        this.defaults = new double[] {maxHealth, attackDamage, movementSpeed, armor};
    }
}
