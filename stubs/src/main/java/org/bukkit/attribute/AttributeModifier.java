/*
 * Stand-in for Paper's AttributeModifier: a keyed amount added to an attribute.
 */
package org.bukkit.attribute;

import org.bukkit.NamespacedKey;

public class AttributeModifier {

    private final NamespacedKey key;
    private final double amount;

    public AttributeModifier(NamespacedKey key, double amount) {
        this.key = key;
        this.amount = amount;
    }

    public NamespacedKey getKey() {
        return key;
    }

    public double getAmount() {
        return amount;
    }
}
