/*
 * Stand-in for Paper's World: a name and its chunks. Entities are listed only while their chunk
 * and its entities are loaded; particles have nothing to draw here.
 */
package org.bukkit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import org.bukkit.entity.Entity;

public class World {

    private final String name;
    private final Map<Long, Chunk> chunks = new HashMap<>();

    public World(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /** The chunk object at chunk coordinates, loaded or not; looking it up loads nothing. */
    public Chunk getChunk(int x, int z) {
        return chunks.computeIfAbsent(((long) x << 32) ^ (z & 0xffffffffL), k -> new Chunk(this, x, z));
    }

    /** Loads the chunk at once and completes the future with it; its entities come in later. */
    public CompletableFuture<Chunk> getChunkAtAsyncUrgently(int x, int z) {
        Chunk chunk = getChunk(x, z);
        chunk.entitiesPending = !chunk.isLoaded();
        chunk.load();
        return CompletableFuture.completedFuture(chunk);
    }

    /** Ends the wait for the entities of chunks loaded asynchronously. */
    void loadPendingEntities() {
        for (Chunk chunk : chunks.values()) chunk.entitiesPending = false;
    }

    public List<Entity> getEntities() {
        List<Entity> list = new ArrayList<>();
        for (Entity entity : Bukkit.getServer().getAllEntities()) {
            if (entity.getWorld() == this && entity.isValid()) list.add(entity);
        }
        return list;
    }

    public <T extends Entity> List<T> getEntitiesByClass(Class<T> type) {
        List<T> list = new ArrayList<>();
        for (Entity entity : getEntities()) {
            if (type.isInstance(entity)) list.add(type.cast(entity));
        }
        return list;
    }

    public void spawnParticle(Particle particle, Location location, int count) {
    }

    public <T> void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY, double offsetZ, T data) {
    }
}
