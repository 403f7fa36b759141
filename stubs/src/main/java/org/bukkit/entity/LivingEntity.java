/*
 * Stand-in for Paper's LivingEntity: attributes with the type's defaults, health bounded by max
 * health, potion effects that wear off tick by tick, and damage. A hit fires
 * EntityDamageByEntityEvent (EntityDamageEvent when nothing struck); unless it is cancelled its
 * final damage comes off health, and at 0 the entity dies: EntityDeathEvent, then it leaves the
 * world. Its killer is the player who struck, or the player who owns the tamed wolf that struck.
 */
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public class LivingEntity extends Entity {

    private final Map<Attribute, AttributeInstance> attributes = new EnumMap<>(Attribute.class);
    private final Map<PotionEffectType, PotionEffect> effects = new EnumMap<>(PotionEffectType.class);
    private double health;
    private Player killer;

    protected LivingEntity(EntityType type, UUID uuid, int id, Location location) {
        super(type, uuid, id, location);
        for (Attribute attribute : Attribute.values()) {
            attributes.put(attribute, new AttributeInstance(type.defaults[attribute.ordinal()]));
        }
        health = type.defaults[0];
    }

    public AttributeInstance getAttribute(Attribute attribute) {
        return attributes.get(attribute);
    }

    public double getHealth() {
        return Math.min(health, getAttribute(Attribute.MAX_HEALTH).getValue());
    }

    public void setHealth(double health) {
        double max = getAttribute(Attribute.MAX_HEALTH).getValue();
        if (health < 0 || health > max) throw new IllegalArgumentException("Health must be between 0 and " + max);
        this.health = health;
    }

    public boolean addPotionEffect(PotionEffect effect) {
        effects.put(effect.getType(), effect);
        return true;
    }

    public void removePotionEffect(PotionEffectType type) {
        effects.remove(type);
    }

    public Collection<PotionEffect> getActivePotionEffects() {
        return new ArrayList<>(effects.values());
    }

    public Player getKiller() {
        return killer;
    }

    /** One hit of the amount, struck by source or by nothing when source is null. */
    public void damage(double amount, Entity source) {
        if (!isValid() || isInvulnerable()) return;
        EntityDamageEvent event = source == null
                ? new EntityDamageEvent(this, amount)
                : new EntityDamageByEntityEvent(source, this, amount);
        Bukkit.getPluginManager().callEvent(event);
        if (event.isCancelled()) return;
        health = Math.max(0, getHealth() - event.getFinalDamage());
        if (health > 0) return;
        if (source instanceof Player player) killer = player;
        else if (source instanceof Wolf wolf && wolf.getOwner() instanceof Player owner) killer = owner;
        else killer = null;
        die();
    }

    protected void die() {
        Bukkit.getPluginManager().callEvent(new EntityDeathEvent(this));
        dead = true;
        remove();
    }

    @Override
    public void tick() {
        for (PotionEffect effect : getActivePotionEffects()) {
            int left = effect.getDuration() == Integer.MAX_VALUE ? Integer.MAX_VALUE : effect.getDuration() - 1;
            if (left <= 0) effects.remove(effect.getType());
            else effects.put(effect.getType(), effect.withDuration(left));
        }
    }
}
