/*
 * Stand-in for Paper's Chunk: 16 by 16 blocks of a world, loaded or not. Unloading fires
 * EntityRemoveFromWorldEvent for each entity in it and is refused while a player stands in it or
 * a plugin holds a ticket.
 */
package org.bukkit;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import com.destroystokyo.paper.event.entity.EntityRemoveFromWorldEvent;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

public class Chunk {

    private final World world;
    private final int x;
    private final int z;
    private final Set<Plugin> tickets = new HashSet<>();
    private boolean loaded;

    Chunk(World world, int x, int z) {
        this.world = world;
        this.x = x;
        this.z = z;
    }

    public int getX() {
        return x;
    }

    public int getZ() {
        return z;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void load() {
        loaded = true;
    }

    public boolean unload() {
        List<Entity> inside = new ArrayList<>();
        for (Entity entity : world.getEntities()) {
            if (entity.getLocation().getChunk() == this) inside.add(entity);
        }
        if (!tickets.isEmpty() || inside.stream().anyMatch(Player.class::isInstance)) return false;
        for (Entity entity : inside) Bukkit.getPluginManager().callEvent(new EntityRemoveFromWorldEvent(entity));
        loaded = false;
        return true;
    }

    /** A ticket loads the chunk and keeps it loaded until the plugin removes it. */
    public boolean addPluginChunkTicket(Plugin plugin) {
        load();
        return tickets.add(plugin);
    }

    public boolean removePluginChunkTicket(Plugin plugin) {
        return tickets.remove(plugin);
    }
}
