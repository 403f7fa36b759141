/*
 * Stand-in for Paper's Wolf: tamed state and owner, sitting, angry, and a variant such as
 * minecraft:pale. The owner is kept by UUID and given as the online player when there is one.
 */
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.NamespacedKey;

public class Wolf extends Mob {

    private UUID owner;
    private boolean tamed;
    private boolean sitting;
    private boolean angry;
    private Variant variant = new Variant(NamespacedKey.minecraft("pale"));

    public Wolf(int id, Location location) {
        super(EntityType.WOLF, id, location);
    }

    public boolean isTamed() {
        return tamed;
    }

    public AnimalTamer getOwner() {
        return owner == null ? null : Bukkit.getOfflinePlayer(owner);
    }

    public void setOwner(AnimalTamer tamer) {
        owner = tamer == null ? null : tamer.getUniqueId();
        tamed = tamer != null;
    }

    public boolean isSitting() {
        return sitting;
    }

    public void setSitting(boolean sitting) {
        this.sitting = sitting;
    }

    public boolean isAngry() {
        return angry;
    }

    public void setAngry(boolean angry) {
        this.angry = angry;
    }

    public Variant getVariant() {
        return variant;
    }

    public void setVariant(Variant variant) {
        this.variant = variant;
    }

    /** A wolf's coat, keyed like minecraft:pale. */
    public record Variant(NamespacedKey getKey) {
    }
}
