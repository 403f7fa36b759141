/*
 * Stand-in for Paper's AttributeInstance: a base value. The stand-in makes no modifiers, so an
 * attribute has none to add to it or to remove.
 */
package org.bukkit.attribute;

import java.util.Collection;
import java.util.List;

public class AttributeInstance {

    private double baseValue;

    public AttributeInstance(double baseValue) {
        this.baseValue = baseValue;
    }

    public void setBaseValue(double value) {
        baseValue = value;
    }

    public double getValue() {
        return baseValue;
    }

    public Collection<AttributeModifier> getModifiers() {
        return List.of();
    }

    public void removeModifier(AttributeModifier modifier) {
    }
}
