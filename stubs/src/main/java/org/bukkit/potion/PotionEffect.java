/*
 * Stand-in for Paper's PotionEffect: a type, a duration in ticks (Integer.MAX_VALUE for ever)
 * and an amplifier.
 */
package org.bukkit.potion;

public class PotionEffect {

    private final PotionEffectType type;
    private final int duration;
    private final int amplifier;
    private final boolean ambient;
    private final boolean particles;

    public PotionEffect(PotionEffectType type, int duration, int amplifier, boolean ambient, boolean particles) {
        this.type = type;
        this.duration = duration;
        this.amplifier = amplifier;
        this.ambient = ambient;
        this.particles = particles;
    }

    public PotionEffectType getType() {
        return type;
    }

    public int getDuration() {
        return duration;
    }

    public PotionEffect withDuration(int ticks) {
        return new PotionEffect(type, ticks, amplifier, ambient, particles);
    }

    @Override
    public String toString() {
        // Prints amplifier plus one as the level (amplifier 0 gives 1), unlike Paper's toString
        // format.
        return type + " " + (amplifier + 1) + " (" + (duration == Integer.MAX_VALUE ? "infinite" : duration + " ticks") + ")";
    }
}
