/*
 * Stand-in for Paper's PlayerInventory: the main hand, whose stack is changed in place.
 */
package org.bukkit.inventory;

import org.bukkit.Material;

public class PlayerInventory {

    private ItemStack mainHand = new ItemStack(Material.AIR, 0);

    public ItemStack getItemInMainHand() {
        return mainHand;
    }

    public void setItemInMainHand(ItemStack item) {
        mainHand = item;
    }
}
