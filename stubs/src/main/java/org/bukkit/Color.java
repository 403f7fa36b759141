/*
 * Stand-in for Paper's Color: the colours MyWolfs names, which nothing draws here.
 */
package org.bukkit;

public final class Color {

    public static final Color RED = new Color();

    private Color() {
    }
}
