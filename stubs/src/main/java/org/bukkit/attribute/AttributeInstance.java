/*
 * Stand-in for Paper's AttributeInstance: a base value plus the amounts of its modifiers.
 */
package org.bukkit.attribute;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class AttributeInstance {

    private final Attribute attribute;
    private final List<AttributeModifier> modifiers = new ArrayList<>();
    private double baseValue;

    public AttributeInstance(Attribute attribute, double baseValue) {
        this.attribute = attribute;
        this.baseValue = baseValue;
    }

    public Attribute getAttribute() {
        return attribute;
    }

    public double getBaseValue() {
        return baseValue;
    }

    public void setBaseValue(double value) {
        baseValue = value;
    }

    public double getValue() {
        double value = baseValue;
        for (AttributeModifier modifier : modifiers) value += modifier.getAmount();
        return value;
    }

    public Collection<AttributeModifier> getModifiers() {
        return new ArrayList<>(modifiers);
    }

    public void addModifier(AttributeModifier modifier) {
        modifiers.add(modifier);
    }

    public void removeModifier(AttributeModifier modifier) {
        modifiers.remove(modifier);
    }
}
