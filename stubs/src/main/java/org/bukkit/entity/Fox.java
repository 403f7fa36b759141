/*
 * Stand-in for Paper's Fox: its first and second trusted players, and sitting.
 */
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;

/**
 * Fox keeping only two trusted-player UUIDs and a sitting flag, without Paper's sleeping,
 * crouching or other states.
 */
public class Fox extends Mob {

    private UUID firstTrusted;
    private UUID secondTrusted;
    private boolean sitting;

    public Fox(int id, Location location) {
        super(EntityType.FOX, id, location);
    }

    public AnimalTamer getFirstTrustedPlayer() {
        return firstTrusted == null ? null : Bukkit.getOfflinePlayer(firstTrusted);
    }

    public void setFirstTrustedPlayer(AnimalTamer player) {
        firstTrusted = player == null ? null : player.getUniqueId();
    }

    public AnimalTamer getSecondTrustedPlayer() {
        return secondTrusted == null ? null : Bukkit.getOfflinePlayer(secondTrusted);
    }

    public void setSecondTrustedPlayer(AnimalTamer player) {
        secondTrusted = player == null ? null : player.getUniqueId();
    }

    public boolean isSitting() {
        return sitting;
    }

    public void setSitting(boolean sitting) {
        this.sitting = sitting;
    }
}
