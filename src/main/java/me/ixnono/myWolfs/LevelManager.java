/*
 * Awards experience to a tamed wolf when its owner kills a mob that the wolf attacked last. Each
 * award counts the kill, adds configured XP and raises the level by at most one. The attacker's
 * UUID is read from the dead mob's last_attacker tag. Progress is kept in the wolf's persistent
 * data and then passed to WolfDataManager.updateWolf. A tamed wolf's own death removes its stored
 * record.
 */
package me.ixnono.myWolfs;

import java.util.UUID;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Wolf;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

public class LevelManager implements Listener {

    @EventHandler
    public void onMobDeath(EntityDeathEvent event) {
        LivingEntity deadMob = event.getEntity();
        Player killer = event.getEntity().getKiller();
        // Only kills credited to a player count, so environmental deaths give no XP even when a
        // wolf attacked last.
        if (killer == null) return;

        String lastAttackerUUID = deadMob.getPersistentDataContainer().getOrDefault(MyWolfs.KEY_LAST_ATTACKER, PersistentDataType.STRING, "none");
        if (lastAttackerUUID.equals("none")) return;

        Wolf killerWolf = null;
        try {
            // A malformed stored UUID throws here and the whole award is dropped; a wolf that is
            // not loaded, not tamed, or owned by someone other than the killer leaves killerWolf
            // null.
            UUID wolfId = UUID.fromString(lastAttackerUUID);
            Entity entity = Bukkit.getEntity(wolfId);
            if (entity instanceof Wolf wolf && wolf.isTamed()) {
                if (killer.equals(wolf.getOwner())) {
                    killerWolf = wolf;
                }
            }
        } catch (IllegalArgumentException e) {
            return;
        }

        if (killerWolf == null) return;

        PersistentDataContainer pdc = killerWolf.getPersistentDataContainer();
        int currentKills = pdc.getOrDefault(MyWolfs.KEY_KILLS, PersistentDataType.INTEGER, 0);
        // The kill is counted before the level check below, so it is kept even when the award
        // stops there.
        pdc.set(MyWolfs.KEY_KILLS, PersistentDataType.INTEGER, currentKills + 1);

        int currentXp = pdc.getOrDefault(MyWolfs.KEY_XP, PersistentDataType.INTEGER, 0);
        int currentLevel = pdc.getOrDefault(MyWolfs.KEY_LEVEL, PersistentDataType.INTEGER, 1);

        if (currentLevel <= 0) {
            return;
        }

        String mobType = deadMob.getType().name();
        // XP per mob comes from mob_xp.<ENTITY_TYPE>, then falls back to mob_xp.DEFAULT and
        // finally to 10.
        int xpGained = MyWolfs.getInstance().getConfig().getInt("mob_xp." + mobType, MyWolfs.getInstance().getConfig().getInt("mob_xp.DEFAULT", 10));
        currentXp += xpGained;

        double baseXpRequired = MyWolfs.getInstance().getConfig().getDouble("leveling.base_xp_required", 100.0);
        double exponent = MyWolfs.getInstance().getConfig().getDouble("leveling.exponent", 1.5);
        // The threshold is base times level to the power of exponent, truncated to int: with the
        // defaults, level 1 needs 100 and level 2 needs (int) 282.84 = 282.
        int xpRequiredForNextLevel = (int) (Math.pow(currentLevel, exponent) * baseXpRequired);

        if (currentXp >= xpRequiredForNextLevel) {
            // Leftover XP carries into the next level, but a kill gains at most one level even
            // when the remainder exceeds the next threshold.
            currentXp -= xpRequiredForNextLevel;
            currentLevel++;
            pdc.set(MyWolfs.KEY_LEVEL, PersistentDataType.INTEGER, currentLevel);

            WolfStatsManager.applyStats(killerWolf);

            MyWolfs.getInstance().sendConfigMessage(killer, "level_up", "%level%", String.valueOf(currentLevel));

            String officialName = pdc.getOrDefault(MyWolfs.KEY_WOLF_NAME, PersistentDataType.STRING, "Wolf");

            // The visible name is rebuilt from the stored wolf_name each time, giving for example
            // "Wolf (Lv.3)", so level suffixes never stack.
            killerWolf.customName(Component.text(officialName + " (Lv." + currentLevel + ")"));
        }

        // XP is saved whether or not a level was gained, and then the wolf's record is refreshed.
        pdc.set(MyWolfs.KEY_XP, PersistentDataType.INTEGER, currentXp);
        WolfDataManager.updateWolf(killerWolf);
    }

    @EventHandler
    public void onWolfDeath(EntityDeathEvent event) {
        if (event.getEntity() instanceof Wolf wolf && wolf.isTamed()) {
            WolfDataManager.deleteWolf(wolf);
        }
    }
}
