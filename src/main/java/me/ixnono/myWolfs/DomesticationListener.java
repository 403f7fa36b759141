/*
 * Turns a freshly tamed wolf into a tracked RPG wolf for its owner, one tick after the tame event.
 * A temporary name is stored and a database row is created, then the owner's wolf count is
 * compared with max_wolves. Wolves within the limit start at level 1. Wolves over it start as
 * level-0 babies and get an upgrade item drawn from upgrade_items, shown in their name. Both paths
 * roll ranks and per-wolf stat multipliers, assign a unique "Wolf" name, apply stats and update
 * the row. setupTamedWolf is public and static, so it can run outside the tame event.
 */
package me.ixnono.myWolfs;

import java.util.List;
import java.util.Random;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.entity.Wolf;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityTameEvent;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

public class DomesticationListener implements Listener {

    private final Random random = new Random();

    @EventHandler
    public void onTame(EntityTameEvent event) {
        if (!(event.getEntity() instanceof Wolf wolf)) return;

        // The owner is read one tick later. If it is not an online player then, the wolf is left
        // without any setup.
        Bukkit.getScheduler().runTaskLater(MyWolfs.getInstance(), () -> {
            if (!(wolf.getOwner() instanceof Player owner)) return;

            setupTamedWolf(wolf, owner);

        }, 1L);
    }

    public static void setupTamedWolf(Wolf wolf, Player owner) {
        PersistentDataContainer pdc = wolf.getPersistentDataContainer();

        String tempName = "TEMP_" + wolf.getUniqueId().toString().substring(0, 5);
        pdc.set(MyWolfs.KEY_WOLF_NAME, PersistentDataType.STRING, tempName);

        // The row is written before the count is taken, with the temporary name in place.
        WolfDataManager.saveWolf(wolf, owner);

        int maxWolves = MyWolfs.getInstance().getConfig().getInt("max_wolves", 3);
        int currentWolfCount = WolfDataManager.getRPGWolfCount(owner);

        // The comparison is strictly greater. With max_wolves 3, a count of 3 takes the normal
        // path and a count of 4 takes the over-limit path.
        if (currentWolfCount > maxWolves) {
            pdc.set(MyWolfs.KEY_LEVEL, PersistentDataType.INTEGER, 0);
            pdc.set(MyWolfs.KEY_XP, PersistentDataType.INTEGER, 0);
            pdc.set(MyWolfs.KEY_IS_BABY, PersistentDataType.BOOLEAN, true);

            pdc.set(MyWolfs.KEY_RANK_HEALTH, PersistentDataType.STRING, rollRank());
            pdc.set(MyWolfs.KEY_RANK_DAMAGE, PersistentDataType.STRING, rollRank());
            pdc.set(MyWolfs.KEY_RANK_SPEED, PersistentDataType.STRING, rollRank());
            pdc.set(MyWolfs.KEY_RANK_ARMOR, PersistentDataType.STRING, rollRank());

            // If upgrade_items is missing or empty, DIAMOND is used. Otherwise one entry is picked
            // uniformly at random.
            List<String> upgradeItems = MyWolfs.getInstance().getConfig().getStringList("upgrade_items");
            String requiredItem = "DIAMOND";

            if (!upgradeItems.isEmpty()) {
                requiredItem = upgradeItems.get(new Random().nextInt(upgradeItems.size()));
            }

            pdc.set(MyWolfs.KEY_UPGRADE_ITEM, PersistentDataType.STRING, requiredItem);

            rollIndividualStats(wolf);

            String uniqueName = generateUniqueName(owner);
            pdc.set(MyWolfs.KEY_WOLF_NAME, PersistentDataType.STRING, uniqueName);

            // The displayed name, for example "Wolf-2 (Over Limit - Needs DIAMOND)", carries the
            // required item, while the stored name stays plain.
            wolf.customName(Component.text(uniqueName + " (Over Limit - Needs " + requiredItem + ")"));
            wolf.setCustomNameVisible(true);

            WolfStatsManager.applyStats(wolf);
            WolfDataManager.updateWolf(wolf);

            MyWolfs.getInstance().sendConfigMessage(owner, "wolf_limit_reached", "%max%", String.valueOf(maxWolves));
            // Returning here skips the level-1 setup, so over-limit wolves keep level 0 and the
            // baby flag.
            return;
        }

        int initialLevel = 1;
        int initialXp = 0;

        pdc.set(MyWolfs.KEY_LEVEL, PersistentDataType.INTEGER, initialLevel);
        pdc.set(MyWolfs.KEY_XP, PersistentDataType.INTEGER, initialXp);

        pdc.set(MyWolfs.KEY_RANK_HEALTH, PersistentDataType.STRING, rollRank());
        pdc.set(MyWolfs.KEY_RANK_DAMAGE, PersistentDataType.STRING, rollRank());
        pdc.set(MyWolfs.KEY_RANK_SPEED, PersistentDataType.STRING, rollRank());
        pdc.set(MyWolfs.KEY_RANK_ARMOR, PersistentDataType.STRING, rollRank());

        rollIndividualStats(wolf);

        String uniqueName = generateUniqueName(owner);
        pdc.set(MyWolfs.KEY_WOLF_NAME, PersistentDataType.STRING, uniqueName);

        // A first wolf for an owner with no "Wolf" entry shows as "Wolf (Lv.1)".
        wolf.customName(Component.text(uniqueName + " (Lv." + initialLevel + ")"));
        wolf.setCustomNameVisible(true);

        WolfStatsManager.applyStats(wolf);
        WolfDataManager.updateWolf(wolf);
    }

    /**
     * Each stat is the variant's configured factor combined with a random roll. The variant
     * factors default to 1.0, and armor's flat value defaults to 0.0. Health, damage and speed are
     * multiplied by a factor in [1 - v, 1 + v), where v is global_variance. Armor adds a value in
     * [0, armor_variance).
     */
    private static void rollIndividualStats(Wolf wolf) {
        PersistentDataContainer pdc = wolf.getPersistentDataContainer();
        FileConfiguration config = MyWolfs.getInstance().getConfig();
        Random rng = new Random();

        // getKey().getKey() takes the key path without its namespace, so config entries are keyed
        // by the bare variant id.
        String variantKey = wolf.getVariant().getKey().getKey();

        double vHealth = config.getDouble("stats_roll.variants." + variantKey + ".health_mult", 1.0);
        double vDamage = config.getDouble("stats_roll.variants." + variantKey + ".damage_mult", 1.0);
        double vSpeed = config.getDouble("stats_roll.variants." + variantKey + ".speed_mult", 1.0);
        double vArmor = config.getDouble("stats_roll.variants." + variantKey + ".armor_flat", 0.0);

        double globalVariance = config.getDouble("stats_roll.global_variance", 0.20);
        double armorVariance = config.getDouble("stats_roll.armor_variance", 1.0);

        // The roll is centred on 1.0. With variance 0.20 and nextDouble 0.75: (1.5 - 1) * 0.2 =
        // 0.1, giving 1.1. A health_mult of 1.2 then yields a final 1.32.
        double rngHealth = 1.0 + ((rng.nextDouble() * 2.0) - 1.0) * globalVariance;
        double rngDamage = 1.0 + ((rng.nextDouble() * 2.0) - 1.0) * globalVariance;
        double rngSpeed = 1.0 + ((rng.nextDouble() * 2.0) - 1.0) * globalVariance;

        double rngArmor = rng.nextDouble() * armorVariance;

        double finalHealthMult = vHealth * rngHealth;
        double finalDamageMult = vDamage * rngDamage;
        double finalSpeedMult = vSpeed * rngSpeed;
        double finalArmor = vArmor + rngArmor;

        pdc.set(MyWolfs.KEY_STAT_HEALTH_MULT, PersistentDataType.DOUBLE, finalHealthMult);
        pdc.set(MyWolfs.KEY_STAT_DAMAGE_MULT, PersistentDataType.DOUBLE, finalDamageMult);
        pdc.set(MyWolfs.KEY_STAT_SPEED_MULT, PersistentDataType.DOUBLE, finalSpeedMult);
        pdc.set(MyWolfs.KEY_STAT_ARMOR_FLAT, PersistentDataType.DOUBLE, finalArmor);
    }

    /**
     * Returns "Wolf" if it is free for this owner, otherwise the first free "Wolf-N" counting up
     * from 2. "Wolf-1" is never produced, and each candidate costs one lookup.
     */
    private static String generateUniqueName(Player owner) {
        if (!WolfDataManager.isNameTakenInDB(owner, "Wolf")) {
            return "Wolf";
        }

        int suffix = 2;
        while (WolfDataManager.isNameTakenInDB(owner, "Wolf-" + suffix)) {
            suffix++;
        }

        return "Wolf-" + suffix;
    }

    /**
     * Ranks come from one draw in 0..99: 0-4 gives S (5%), 5-19 A (15%), 20-44 B (25%), 45-74 C
     * (30%), 75-89 D (15%) and 90-99 E (10%).
     */
    private static String rollRank() {
        int chance = new Random().nextInt(100);
        if (chance < 5) return "S";
        if (chance < 20) return "A";
        if (chance < 45) return "B";
        if (chance < 75) return "C";
        if (chance < 90) return "D";
        return "E";
    }
}
