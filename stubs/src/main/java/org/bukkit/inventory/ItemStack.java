/*
 * Stand-in for Paper's ItemStack: a type and an amount; amount 0 leaves an empty stack (AIR).
 */
package org.bukkit.inventory;

import org.bukkit.Material;

public class ItemStack {

    private Material type;
    private int amount;

    public ItemStack(Material type, int amount) {
        this.type = type;
        setAmount(amount);
    }

    public Material getType() {
        return type;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = Math.max(0, amount);
        if (this.amount == 0) type = Material.AIR;
    }

    @Override
    public String toString() {
        return amount + " " + type;
    }
}
