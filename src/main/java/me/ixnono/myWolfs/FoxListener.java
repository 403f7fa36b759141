/*
 * Lets players claim a fox that trusts them by right-clicking it with raw chicken, up to a
 * configured per-player limit. Each claimed fox is named, tagged and recorded through
 * FoxDataManager. A bred baby fox triggers an adoption hint to nearby players it trusts, and a
 * claimed fox's death removes its record. Trust is read from the fox's first and second trusted
 * players, and ownership from the fox_owner tag that FoxDataManager.saveFox writes.
 */
package me.ixnono.myWolfs;

import java.util.ArrayList;
import java.util.List;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Fox;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityBreedEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.persistence.PersistentDataType;

public class FoxListener implements Listener {

    @EventHandler
    public void onBreed(EntityBreedEvent event) {
        if (event.getEntity() instanceof Fox babyFox) {
            // Runs one tick later (1L) and rechecks isValid, because the baby may be gone by then;
            // only players within 20 blocks on each axis whom the baby trusts get the message.
            Bukkit.getScheduler().runTaskLater(MyWolfs.getInstance(), () -> {
                if (!babyFox.isValid()) return;

                for (Entity nearby : babyFox.getNearbyEntities(20, 20, 20)) {
                    if (nearby instanceof Player player) {
                        if (isFoxTrusted(babyFox, player)) {
                            MyWolfs.getInstance().sendConfigMessage(player, "fox_adoption_available");
                        }
                    }
                }
            }, 1L);
        }
    }

    @EventHandler
    public void onInteract(PlayerInteractEntityEvent event) {
        // The event fires separately for each hand, so ignoring the off hand stops a single click
        // from being handled twice.
        if (event.getHand() != EquipmentSlot.HAND) return;
        if (event.getRightClicked() instanceof Fox fox) {
            Player player = event.getPlayer();

            ItemStack itemInHand = player.getInventory().getItemInMainHand();
            if (itemInHand.getType() != Material.CHICKEN) return;

            String ownerUUID = fox.getPersistentDataContainer().get(MyWolfs.KEY_FOX_OWNER, PersistentDataType.STRING);
            // An empty owner string counts as unclaimed, matching the checks in onFoxDeath and
            // saveAllFoxesSync.
            if (ownerUUID != null && !ownerUUID.isEmpty()) {
                MyWolfs.getInstance().sendConfigMessage(player, "fox_already_claimed");
                return;
            }

            if (!isFoxTrusted(fox, player)) return;

            // The count comes from the YAML records, so foxes whose entries were deleted no longer
            // count; with the default limit of 3, a player who already has 3 records is refused.
            int maxFoxes = MyWolfs.getInstance().getConfig().getInt("max_foxes", 3);
            int currentFoxCount = FoxDataManager.getFoxCount(player);

            if (currentFoxCount >= maxFoxes) {
                MyWolfs.getInstance().sendConfigMessage(player, "fox_limit_reached", "%max%", String.valueOf(maxFoxes));
                return;
            }

            // One chicken is consumed only after every check has passed.
            itemInHand.setAmount(itemInHand.getAmount() - 1);
            setupAdoptedFox(fox, player);
            MyWolfs.getInstance().sendConfigMessage(player, "fox_claimed");
        }
    }

    /**
     * Public and static so other code can adopt a fox without a click; the name is chosen before
     * saveFox runs, so the new fox is not yet among the owner's records when names are compared.
     */
    public static void setupAdoptedFox(Fox fox, Player owner) {
        fox.setFirstTrustedPlayer(owner);
        String uniqueName = generateUniqueName(owner);
        fox.getPersistentDataContainer().set(MyWolfs.KEY_FOX_NAME, PersistentDataType.STRING, uniqueName);
        fox.customName(Component.text(uniqueName));
        fox.setCustomNameVisible(true);
        // Writes both the owner tag and the YAML record, using the name just stored in the fox's
        // data.
        FoxDataManager.saveFox(fox, owner);
    }

    @EventHandler
    public void onFoxDeath(EntityDeathEvent event) {
        if (event.getEntity() instanceof Fox fox) {
            String ownerUUID = fox.getPersistentDataContainer().get(MyWolfs.KEY_FOX_OWNER, PersistentDataType.STRING);
            if (ownerUUID != null && !ownerUUID.isEmpty()) {
                FoxDataManager.deleteFox(fox);
            }
        }
    }

    /**
     * A player counts as trusted when they match either of the fox's trusted players by UUID.
     */
    private static boolean isFoxTrusted(Fox fox, Player player) {
        if (fox.getFirstTrustedPlayer() != null && fox.getFirstTrustedPlayer().getUniqueId().equals(player.getUniqueId())) {
            return true;
        }
        if (fox.getSecondTrustedPlayer() != null && fox.getSecondTrustedPlayer().getUniqueId().equals(player.getUniqueId())) {
            return true;
        }
        return false;
    }

    /**
     * Picks the lowest free name among the owner's recorded foxes: with "Fox" and "Fox-2" taken it
     * returns "Fox-3", and with only "Fox-2" taken it returns "Fox"; "Fox-1" is never produced.
     */
    private static String generateUniqueName(Player owner) {
        FileConfiguration db = FoxDataManager.getConfig();
        List<String> existingNames = new ArrayList<>();

        if (db.getConfigurationSection("foxes") != null) {
            for (String key : db.getConfigurationSection("foxes").getKeys(false)) {
                String path = "foxes." + key;
                if (owner.getUniqueId().toString().equals(db.getString(path + ".owner"))) {
                    // A record without a name counts as "Fox", the same default that saveFox uses.
                    existingNames.add(db.getString(path + ".name", "Fox"));
                }
            }
        }

        if (!existingNames.contains("Fox")) {
            return "Fox";
        }

        int suffix = 2;
        while (existingNames.contains("Fox-" + suffix)) {
            suffix++;
        }
        return "Fox-" + suffix;
    }
}
