/*
 * Stand-in for Paper's Color: an RGB colour.
 */
package org.bukkit;

public final class Color {

    public static final Color RED = new Color(0xFF0000);

    private final int rgb;

    private Color(int rgb) {
        this.rgb = rgb;
    }

    public int asRGB() {
        return rgb;
    }
}
