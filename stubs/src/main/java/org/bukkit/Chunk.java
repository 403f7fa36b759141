/*
 * Stand-in for Paper's Chunk: 16 by 16 blocks of a world, loaded or not. Entities of a chunk that
 * was loaded asynchronously come in at the end of the next tick, unless getEntities asks for them
 * first, as Paper loads them after the chunk. Unloading fires EntityRemoveFromWorldEvent for each
 * entity in it and is refused while a player stands in it or a plugin holds a ticket.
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
    boolean entitiesPending;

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

    public boolean isEntitiesLoaded() {
        return loaded && !entitiesPending;
    }

    /** Waits for the entities to load, as Paper does, and gives them. */
    public Entity[] getEntities() {
        entitiesPending = false;
        return inside().toArray(new Entity[0]);
    }

    /** The world's listed entities that stand in this chunk. */
    private List<Entity> inside() {
        List<Entity> inside = new ArrayList<>();
        for (Entity entity : world.getEntities()) {
            if (entity.getLocation().getChunk() == this) inside.add(entity);
        }
        return inside;
    }

    public void load() {
        loaded = true;
    }

    public boolean unload() {
        List<Entity> inside = inside();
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
