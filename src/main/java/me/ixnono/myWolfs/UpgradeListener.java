/*
 * Promotes a tamed wolf still at level 0 to level 1 when its owner right-clicks it with the wolf's
 * upgrade item. The handler checks the hand, the owner, the stored level and stat data, the held
 * item and the owner's count of levelled wolves. It then spends one item, writes the new level to
 * the wolf's persistent data, applies stats, renames the wolf and pushes the record to
 * WolfDataManager.
 */
package me.ixnono.myWolfs;

import net.kyori.adventure.text.Component;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.entity.Wolf;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

public class UpgradeListener implements Listener {

    @EventHandler
    public void onInteract(PlayerInteractEntityEvent event) {
        // The event fires once per hand, so handling only the main hand stops a second run for the
        // off hand.
        if (event.getHand() != EquipmentSlot.HAND) return;

        if (event.getRightClicked() instanceof Wolf wolf) {
            Player player = event.getPlayer();

            if (!wolf.isTamed() || !player.equals(wolf.getOwner())) return;

            PersistentDataContainer pdc = wolf.getPersistentDataContainer();

            int level = pdc.getOrDefault(MyWolfs.KEY_LEVEL, PersistentDataType.INTEGER, 1);
            // A missing level reads as 1, so only wolves whose stored level is 0 or below go on.
            if (level > 0) return;


            if (!pdc.has(MyWolfs.KEY_STAT_HEALTH_MULT)) return;

            ItemStack itemInHand = player.getInventory().getItemInMainHand();

            String requiredItemStr = pdc.getOrDefault(MyWolfs.KEY_UPGRADE_ITEM, PersistentDataType.STRING, "DIAMOND");
            Material requiredMaterial;

            try {
                // The stored name must match a Material constant exactly; an unknown name falls
                // back to DIAMOND.
                requiredMaterial = Material.valueOf(requiredItemStr);
            } catch (IllegalArgumentException e) {
                requiredMaterial = Material.DIAMOND;
            }

            if (itemInHand.getType() != requiredMaterial) return;

            int maxWolves = MyWolfs.getInstance().getConfig().getInt("max_wolves", 3);
            // The count comes from the saved file and includes only records above level 0, so this
            // wolf, still at 0, is not in it. With the default of 3, an owner who already has 3
            // levelled wolves is refused.
            int currentWolfCount = WolfDataManager.getRPGWolfCount(player);

            if (currentWolfCount >= maxWolves) {
                MyWolfs.getInstance().sendConfigMessage(player, "wolf_promotion_failed_limit");
                return;
            }

            // Takes exactly one item from the held stack.
            itemInHand.setAmount(itemInHand.getAmount() - 1);

            pdc.set(MyWolfs.KEY_LEVEL, PersistentDataType.INTEGER, 1);
            pdc.set(MyWolfs.KEY_IS_BABY, PersistentDataType.BOOLEAN, false);

            // Runs only after the level and baby flags have been written.
            WolfStatsManager.applyStats(wolf);

            String uniqueName = pdc.getOrDefault(MyWolfs.KEY_WOLF_NAME, PersistentDataType.STRING, "Wolf");
            wolf.customName(Component.text(uniqueName + " (Lv.1)"));

            // Saves the new level, name and stats to wolves.yml, or creates the record through
            // saveWolf if the owner is online.
            WolfDataManager.updateWolf(wolf);

            MyWolfs.getInstance().sendConfigMessage(player, "wolf_promoted");
        }
    }
}
