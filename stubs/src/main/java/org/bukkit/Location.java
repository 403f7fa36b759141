/*
 * Stand-in for Paper's Location: a world and x, y, z. Its chunk is floor(x / 16), floor(z / 16).
 */
package org.bukkit;

/**
 * Position in a world without yaw or pitch; getChunk only looks the chunk up, where Paper loads
 * it.
 */
public class Location implements Cloneable {

    private World world;
    private double x;
    private double y;
    private double z;

    public Location(World world, double x, double y, double z) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public World getWorld() {
        return world;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    public Chunk getChunk() {
        return world.getChunk((int) Math.floor(x) >> 4, (int) Math.floor(z) >> 4);
    }

    /** Moves this location and returns it, as Paper does. */
    public Location add(double dx, double dy, double dz) {
        x += dx;
        y += dy;
        z += dz;
        return this;
    }

    public double distanceSquared(Location other) {
        if (other.world != world) throw new IllegalArgumentException("Cannot measure distance between worlds");
        return (x - other.x) * (x - other.x) + (y - other.y) * (y - other.y) + (z - other.z) * (z - other.z);
    }

    @Override
    public Location clone() {
        return new Location(world, x, y, z);
    }

    @Override
    public String toString() {
        return String.format("%s %.1f,%.1f,%.1f", world.getName(), x, y, z);
    }
}
