/*
 * Stand-in for Paper's Particle: the particles MyWolfs spawns, which nothing draws here.
 */
package org.bukkit;

public enum Particle {
    EXPLOSION, HEART, DUST;

    public record DustOptions(Color color, float size) {
    }
}
