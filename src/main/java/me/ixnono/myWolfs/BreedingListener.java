/*
 * When a tamed wolf is born from two wolf parents and its owner is a player, this records it for
 * that owner as a level-0 baby, gives it a free "Baby-Wolf" name, applies its stats and messages
 * the owner. A placeholder name built from the UUID is stored first so the database row can be
 * created. The row is then rewritten once the level, XP, baby flag and final name are set.
 */
package me.ixnono.myWolfs;

import net.kyori.adventure.text.Component;

import org.bukkit.entity.Player;
import org.bukkit.entity.Wolf;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityBreedEvent;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

public class BreedingListener implements Listener {

    @EventHandler
    public void onBreed(EntityBreedEvent event) {
        if (!(event.getEntity() instanceof Wolf babyWolf)) return;
        if (!(event.getMother() instanceof Wolf) || !(event.getFather() instanceof Wolf)) return;

        if (babyWolf.isTamed() && babyWolf.getOwner() instanceof Player owner) {
            PersistentDataContainer pdc = babyWolf.getPersistentDataContainer();

            // The first five characters of the UUID string give a name like "TEMP_1a2b3", so the
            // save below has a name to store.
            String tempName = "TEMP_" + babyWolf.getUniqueId().toString().substring(0, 5);
            pdc.set(MyWolfs.KEY_WOLF_NAME, PersistentDataType.STRING, tempName);

            // The row is created while the wolf still carries the temporary name, and updateWolf
            // at the end rewrites it with the final data.
            WolfDataManager.saveWolf(babyWolf, owner);

            pdc.set(MyWolfs.KEY_LEVEL, PersistentDataType.INTEGER, 0);
            pdc.set(MyWolfs.KEY_XP, PersistentDataType.INTEGER, 0);
            pdc.set(MyWolfs.KEY_IS_BABY, PersistentDataType.BOOLEAN, true);

            String uniqueName = generateBabyName(owner);
            pdc.set(MyWolfs.KEY_WOLF_NAME, PersistentDataType.STRING, uniqueName);

            babyWolf.customName(Component.text(uniqueName + " (Baby)"));
            babyWolf.setCustomNameVisible(true);

            WolfStatsManager.applyStats(babyWolf);
            WolfDataManager.updateWolf(babyWolf);

            MyWolfs.getInstance().sendConfigMessage(owner, "baby_born");
        }
    }

    /**
     * Tries "Baby-Wolf", then "Baby-Wolf-2", "Baby-Wolf-3" and so on, and returns the first name
     * isNameTakenInDB reports as free for this owner. Suffix 1 maps to no suffix, so "Baby-Wolf-1"
     * is never produced, and each attempt is one lookup.
     */
    private String generateBabyName(Player owner) {
        int suffix = 1;
        while (true) {
            String testName = "Baby-Wolf" + (suffix == 1 ? "" : "-" + suffix);
            if (!WolfDataManager.isNameTakenInDB(owner, testName)) {
                return testName;
            }
            suffix++;
        }
    }
}
