/*
 * Stand-in for Paper's Entity. An entity is valid while it is in the world, not removed or dead,
 * and its chunk is loaded; remove() fires EntityRemoveFromWorldEvent first.
 */
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import com.destroystokyo.paper.event.entity.EntityRemoveFromWorldEvent;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.persistence.PersistentDataContainer;

public class Entity {

    private final UUID uuid;
    private final int id;
    private final EntityType type;
    private final PersistentDataContainer data = new PersistentDataContainer();
    Location location;
    boolean dead;
    private Component customName;
    private boolean glowing;
    private boolean invulnerable;

    protected Entity(EntityType type, UUID uuid, int id, Location location) {
        this.type = type;
        this.uuid = uuid;
        this.id = id;
        this.location = location.clone();
    }

    public UUID getUniqueId() {
        return uuid;
    }

    public int getEntityId() {
        return id;
    }

    public EntityType getType() {
        return type;
    }

    public Location getLocation() {
        return location.clone();
    }

    public World getWorld() {
        return location.getWorld();
    }

    public double getX() {
        return location.getX();
    }

    public double getZ() {
        return location.getZ();
    }

    /** Moves the entity, loading the chunk it arrives in. */
    public boolean teleport(Location target) {
        target.getChunk().load();
        location = target.clone();
        return true;
    }

    public boolean isValid() {
        return !dead && Bukkit.getServer().hasEntity(this) && location.getChunk().isEntitiesLoaded();
    }

    public void remove() {
        if (!Bukkit.getServer().hasEntity(this)) return;
        Bukkit.getPluginManager().callEvent(new EntityRemoveFromWorldEvent(this));
        Bukkit.getServer().removeEntity(this);
    }

    /** Valid entities of the same world within the box around this one, itself left out. */
    public List<Entity> getNearbyEntities(double x, double y, double z) {
        List<Entity> nearby = new ArrayList<>();
        for (Entity other : getWorld().getEntities()) {
            Location l = other.location;
            if (other != this && Math.abs(l.getX() - location.getX()) <= x && Math.abs(l.getY() - location.getY()) <= y
                    && Math.abs(l.getZ() - location.getZ()) <= z) nearby.add(other);
        }
        return nearby;
    }

    public PersistentDataContainer getPersistentDataContainer() {
        return data;
    }

    public Component customName() {
        return customName;
    }

    public void customName(Component name) {
        customName = name;
    }

    public String getCustomName() {
        return customName == null ? null : PlainTextComponentSerializer.plainText().serialize(customName);
    }

    public void setCustomName(String name) {
        customName = name == null ? null : Component.text(name);
    }

    /** Nothing draws names here, so this takes the call only. */
    public void setCustomNameVisible(boolean visible) {
    }

    /** Nothing falls here, so this takes the call only. */
    public void setGravity(boolean gravity) {
    }

    public boolean isGlowing() {
        return glowing;
    }

    public void setGlowing(boolean glowing) {
        this.glowing = glowing;
    }

    public boolean isInvulnerable() {
        return invulnerable;
    }

    public void setInvulnerable(boolean invulnerable) {
        this.invulnerable = invulnerable;
    }

    /** Called once per server tick. */
    public void tick() {
    }
}
