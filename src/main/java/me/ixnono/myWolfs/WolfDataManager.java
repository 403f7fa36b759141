/*
 * Keeps a YAML file of tamed wolves, one section per wolf under wolves.<uuid>. Each section
 * mirrors the wolf's persistent data (name, level, XP, ranks, kills, upgrade item), its current
 * attribute values and its world and chunk. setup must run first, because every other method uses
 * the static file and config it sets. saveWolf writes a full record including the owner;
 * updateWolf and updateWolfNoSave refresh an existing record and fall back to saveWolf when none
 * exists; the delete methods remove a section. The query methods read only the in-memory config,
 * so they see changes made here before those changes reach disk.
 */
package me.ixnono.myWolfs;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.World;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.entity.Wolf;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

public class WolfDataManager {

    /**
     * Shared by every method. config is the in-memory copy that the save methods write to this
     * file.
     */
    private static File file;
    private static FileConfiguration config;

    /**
     * One leaderboard row. value is already formatted for display, as a whole number or with two
     * decimals depending on the category.
     */
    public static class TopWolf {
        public final String name;
        public final String owner;
        public final String value;

        public TopWolf(String name, String owner, String value) {
            this.name = name;
            this.owner = owner;
            this.value = value;
        }
    }

    /**
     * Filled by getTopWolves with at most three rows, highest value first.
     */
    public static class TopList {
        public final List<TopWolf> wolves = new ArrayList<>();
    }

    /**
     * Creates an empty wolves.yml in the plugin data folder if none exists. If creation fails, the
     * error is only logged and loading still goes ahead.
     */
    public static void setup() {
        file = new File(MyWolfs.getInstance().getDataFolder(), "wolves.yml");
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                MyWolfs.getInstance().getLogger().severe("Could not create wolves.yml!");
            }
        }
        config = YamlConfiguration.loadConfiguration(file);
    }

    /**
     * Writes the complete record, including the owner UUID, which the update methods never touch.
     * Missing persistent values fall back to level 1, XP 0, rank C, no kills and an empty upgrade
     * item. Missing attributes are stored as 20, 4, 0.3 and 0. The file is saved to disk at once.
     */
    public static void saveWolf(Wolf wolf, Player owner) {
        String uuid = wolf.getUniqueId().toString();
        String path = "wolves." + uuid;
        PersistentDataContainer pdc = wolf.getPersistentDataContainer();

        String name = pdc.getOrDefault(MyWolfs.KEY_WOLF_NAME, PersistentDataType.STRING, "Wolf");
        int level = pdc.getOrDefault(MyWolfs.KEY_LEVEL, PersistentDataType.INTEGER, 1);
        int xp = pdc.getOrDefault(MyWolfs.KEY_XP, PersistentDataType.INTEGER, 0);

        String rankHealth = pdc.getOrDefault(MyWolfs.KEY_RANK_HEALTH, PersistentDataType.STRING, "C");
        String rankDamage = pdc.getOrDefault(MyWolfs.KEY_RANK_DAMAGE, PersistentDataType.STRING, "C");
        String rankSpeed = pdc.getOrDefault(MyWolfs.KEY_RANK_SPEED, PersistentDataType.STRING, "C");
        String rankArmor = pdc.getOrDefault(MyWolfs.KEY_RANK_ARMOR, PersistentDataType.STRING, "C");

        config.set(path + ".owner", owner.getUniqueId().toString());
        config.set(path + ".name", name);
        config.set(path + ".level", level);
        config.set(path + ".xp", xp);

        config.set(path + ".ranks.health", rankHealth);
        config.set(path + ".ranks.damage", rankDamage);
        config.set(path + ".ranks.speed", rankSpeed);
        config.set(path + ".ranks.armor", rankArmor);

        config.set(path + ".kills", pdc.getOrDefault(MyWolfs.KEY_KILLS, PersistentDataType.INTEGER, 0));
        config.set(path + ".upgrade_item", pdc.getOrDefault(MyWolfs.KEY_UPGRADE_ITEM, PersistentDataType.STRING, ""));

        AttributeInstance attrHealth = wolf.getAttribute(Attribute.MAX_HEALTH);
        AttributeInstance attrDamage = wolf.getAttribute(Attribute.ATTACK_DAMAGE);
        AttributeInstance attrSpeed = wolf.getAttribute(Attribute.MOVEMENT_SPEED);
        AttributeInstance attrArmor = wolf.getAttribute(Attribute.ARMOR);

        config.set(path + ".stats.health", attrHealth != null ? attrHealth.getValue() : 20.0);
        config.set(path + ".stats.damage", attrDamage != null ? attrDamage.getValue() : 4.0);
        config.set(path + ".stats.speed", attrSpeed != null ? attrSpeed.getValue() : 0.3);
        config.set(path + ".stats.armor", attrArmor != null ? attrArmor.getValue() : 0.0);

        updateLocation(wolf, path);
        saveFile();
    }

    /**
     * Refreshes every field except the owner, then saves to disk on the calling thread. A wolf
     * with no record is handed to saveWolf instead, which does the full write and save.
     */
    public static void updateWolf(Wolf wolf) {
        String uuid = wolf.getUniqueId().toString();
        String path = "wolves." + uuid;

        if (!config.contains(path)) {
            // Only an online owner can be recorded here
            if (wolf.getOwner() instanceof Player owner) saveWolf(wolf, owner);
            return;
        }

        PersistentDataContainer pdc = wolf.getPersistentDataContainer();

        config.set(path + ".name", pdc.getOrDefault(MyWolfs.KEY_WOLF_NAME, PersistentDataType.STRING, "Wolf"));
        config.set(path + ".level", pdc.getOrDefault(MyWolfs.KEY_LEVEL, PersistentDataType.INTEGER, 1));
        config.set(path + ".xp", pdc.getOrDefault(MyWolfs.KEY_XP, PersistentDataType.INTEGER, 0));

        config.set(path + ".ranks.health", pdc.getOrDefault(MyWolfs.KEY_RANK_HEALTH, PersistentDataType.STRING, "C"));
        config.set(path + ".ranks.damage", pdc.getOrDefault(MyWolfs.KEY_RANK_DAMAGE, PersistentDataType.STRING, "C"));
        config.set(path + ".ranks.speed", pdc.getOrDefault(MyWolfs.KEY_RANK_SPEED, PersistentDataType.STRING, "C"));
        config.set(path + ".ranks.armor", pdc.getOrDefault(MyWolfs.KEY_RANK_ARMOR, PersistentDataType.STRING, "C"));

        config.set(path + ".kills", pdc.getOrDefault(MyWolfs.KEY_KILLS, PersistentDataType.INTEGER, 0));
        config.set(path + ".upgrade_item", pdc.getOrDefault(MyWolfs.KEY_UPGRADE_ITEM, PersistentDataType.STRING, ""));

        AttributeInstance attrHealth = wolf.getAttribute(Attribute.MAX_HEALTH);
        AttributeInstance attrDamage = wolf.getAttribute(Attribute.ATTACK_DAMAGE);
        AttributeInstance attrSpeed = wolf.getAttribute(Attribute.MOVEMENT_SPEED);
        AttributeInstance attrArmor = wolf.getAttribute(Attribute.ARMOR);

        config.set(path + ".stats.health", attrHealth != null ? attrHealth.getValue() : 20.0);
        config.set(path + ".stats.damage", attrDamage != null ? attrDamage.getValue() : 4.0);
        config.set(path + ".stats.speed", attrSpeed != null ? attrSpeed.getValue() : 0.3);
        config.set(path + ".stats.armor", attrArmor != null ? attrArmor.getValue() : 0.0);

        updateLocation(wolf, path);
        saveFile();
    }

    /**
     * Stores chunk coordinates rather than block coordinates; for example, a wolf at block x 37 is
     * recorded with chunk_x 2.
     */
    private static void updateLocation(Wolf wolf, String path) {
        config.set(path + ".world", wolf.getWorld().getName());
        config.set(path + ".chunk_x", wolf.getLocation().getChunk().getX());
        config.set(path + ".chunk_z", wolf.getLocation().getChunk().getZ());
    }

    /**
     * Clears the wolf's aggro lock even when no record exists. The file is rewritten only if a
     * section was actually removed.
     */
    public static void deleteWolf(Wolf wolf) {
        DuelManager.clearAggroLock(wolf.getUniqueId());

        String uuid = wolf.getUniqueId().toString();
        String path = "wolves." + uuid;

        if (config.contains(path)) {
            // Setting the path to null removes the whole section, including its nested ranks and
            // stats.
            config.set(path, null);
            saveFile();
        }
    }

    /**
     * Works from the UUID alone, so it can run without a Wolf object. It removes the section from
     * the live config and saves it, so edits held in memory but not yet saved are written too. If
     * there is no such section, nothing changes.
     */
    public static void deleteWolfById(UUID wolfUUID) {
        DuelManager.clearAggroLock(wolfUUID);

        String path = "wolves." + wolfUUID.toString();

        if (config.contains(path)) {
            config.set(path, null);
            try {
                config.save(file);
            } catch (IOException e) {
                MyWolfs.getInstance().getLogger().severe("Error saving file during deletion!");
            }
        }
    }

    /**
     * Updates the in-memory records of every tamed wolf in loaded worlds on the calling thread,
     * then hands the file write to an async task. Wolves without a record are still written to
     * disk at once, through saveWolf.
     */
    public static void saveAllWolvesSync() {
        for (World world : Bukkit.getWorlds()) {
            for (Wolf wolf : world.getEntitiesByClass(Wolf.class)) {
                if (wolf.isTamed()) {
                    updateWolfNoSave(wolf);
                }
            }
        }
        saveFileAsync();
    }

    /**
     * Refreshes only level, XP, kills, attribute values and location. Name, ranks and upgrade item
     * keep their stored values, and nothing is written to disk here.
     */
    private static void updateWolfNoSave(Wolf wolf) {
        String uuid = wolf.getUniqueId().toString();
        String path = "wolves." + uuid;

        if (!config.contains(path)) {
            if (wolf.getOwner() instanceof Player owner) saveWolf(wolf, owner);
            return;
        }

        PersistentDataContainer pdc = wolf.getPersistentDataContainer();

        config.set(path + ".level", pdc.getOrDefault(MyWolfs.KEY_LEVEL, PersistentDataType.INTEGER, 1));
        config.set(path + ".xp", pdc.getOrDefault(MyWolfs.KEY_XP, PersistentDataType.INTEGER, 0));
        config.set(path + ".kills", pdc.getOrDefault(MyWolfs.KEY_KILLS, PersistentDataType.INTEGER, 0));

        AttributeInstance attrHealth = wolf.getAttribute(Attribute.MAX_HEALTH);
        AttributeInstance attrDamage = wolf.getAttribute(Attribute.ATTACK_DAMAGE);
        AttributeInstance attrSpeed = wolf.getAttribute(Attribute.MOVEMENT_SPEED);
        AttributeInstance attrArmor = wolf.getAttribute(Attribute.ARMOR);

        config.set(path + ".stats.health", attrHealth != null ? attrHealth.getValue() : 20.0);
        config.set(path + ".stats.damage", attrDamage != null ? attrDamage.getValue() : 4.0);
        config.set(path + ".stats.speed", attrSpeed != null ? attrSpeed.getValue() : 0.3);
        config.set(path + ".stats.armor", attrArmor != null ? attrArmor.getValue() : 0.0);

        updateLocation(wolf, path);
    }

    /**
     * Unlike saveAllWolvesSync, this uses updateWolf, so every field is refreshed and the file is
     * written once per wolf. Everything runs on the calling thread.
     */
    public static void saveAllWolvesOnShutdown() {
        for (World world : Bukkit.getWorlds()) {
            for (Wolf wolf : world.getEntitiesByClass(Wolf.class)) {
                if (wolf.isTamed()) {
                    updateWolf(wolf);
                }
            }
        }
        // The final write also stores pending in-memory edits when no tamed wolf is loaded to
        // trigger a save.
        try {
            config.save(file);
        } catch (IOException e) {
            MyWolfs.getInstance().getLogger().severe("Could not save wolves.yml on shutdown!");
        }
    }

    /**
     * Turns the config into text on the calling thread, so no edit made meanwhile can reach a half
     * written copy, and writes that text on a scheduler worker thread, one such write at a time.
     */
    public static void saveFileAsync() {
        String data = config.saveToString();
        Bukkit.getScheduler().runTaskAsynchronously(MyWolfs.getInstance(), () -> {
            synchronized (file) {
                try {
                    Files.writeString(file.toPath(), data);
                } catch (IOException e) {
                    MyWolfs.getInstance().getLogger().severe("Could not save wolves.yml asynchronously!");
                }
            }
        });
    }

    public static void saveFile() {
        try {
            config.save(file);
        } catch (IOException e) {
            MyWolfs.getInstance().getLogger().severe("Could not save wolves.yml!");
        }
    }

    /**
     * Builds a top three for level, kills or damage from stored records, not live wolves. Values,
     * names and owners go into parallel lists, and an index list is sorted by value, descending.
     * For example, values 5, 12, 7 give the order 1, 2, 0, so the wolf at index 1 ranks first. An
     * unrecognised category leaves every value at 0, so the stable sort keeps file order.
     */
    public static TopList getTopWolves(String category) {
        TopList topList = new TopList();
        List<Double> values = new ArrayList<>();
        List<String> names = new ArrayList<>();
        List<String> owners = new ArrayList<>();

        // A missing wolves section means nothing has been stored yet, so the result is an empty
        // list.
        if (config.getConfigurationSection("wolves") == null) return topList;

        for (String key : config.getConfigurationSection("wolves").getKeys(false)) {
            String path = "wolves." + key;
            String name = config.getString(path + ".name", "Unknown");
            String ownerUUID = config.getString(path + ".owner", "");
            String ownerName = "Offline";

            if (ownerUUID != null && !ownerUUID.isEmpty()) {
                // The owner name is looked up through OfflinePlayer; a player with no known name
                // stays as Offline.
                OfflinePlayer p = Bukkit.getOfflinePlayer(UUID.fromString(ownerUUID));
                if (p.getName() != null) ownerName = p.getName();
            }

            double value = 0;

            if (category.equalsIgnoreCase("level")) {
                value = config.getInt(path + ".level", 1);
            } else if (category.equalsIgnoreCase("kills")) {
                value = config.getInt(path + ".kills", 0);
            } else if (category.equalsIgnoreCase("damage")) {
                value = config.getDouble(path + ".stats.damage", 4.0);
            }

            values.add(value);
            names.add(name);
            owners.add(ownerName);
        }

        List<Integer> indices = new ArrayList<>();
        for(int i = 0; i < values.size(); i++) indices.add(i);

        indices.sort((a, b) -> Double.compare(values.get(b), values.get(a)));

        for(int i = 0; i < Math.min(3, indices.size()); i++) {
            int idx = indices.get(i);
            double val = values.get(idx);

            // Level and kills are shown as whole numbers; damage gets two decimals, so 4.5 becomes
            // 4.50.
            String formattedValue = String.valueOf((int)val);
            if (category.equalsIgnoreCase("damage")) {
                formattedValue = String.format("%.2f", val);
            }
            topList.wolves.add(new TopWolf(names.get(idx), owners.get(idx), formattedValue));
        }

        return topList;
    }

    /**
     * Returns the live instance, so changes made by callers are included in the next save.
     */
    public static FileConfiguration getConfig() {
        return config;
    }

    /**
     * Returns full config paths such as wolves.<uuid>, ready to have a field name appended. Only
     * records whose owner matches this player's UUID are included, whatever their level.
     */
    public static List<String> getPlayerWolves(Player player) {
        List<String> paths = new ArrayList<>();

        if (config.getConfigurationSection("wolves") == null) return paths;

        for (String key : config.getConfigurationSection("wolves").getKeys(false)) {
            String path = "wolves." + key;
            if (player.getUniqueId().toString().equals(config.getString(path + ".owner"))) {
                paths.add(path);
            }
        }
        return paths;
    }

    /**
     * Counts this player's records with a level above 0. A record with no level counts, because
     * the default is 1; level 0 wolves are left out. UpgradeListener compares this count with
     * max_wolves.
     */
    public static int getRPGWolfCount(Player player) {
        int count = 0;

        if (config.getConfigurationSection("wolves") == null) return 0;

        for (String key : config.getConfigurationSection("wolves").getKeys(false)) {
            String path = "wolves." + key;

            if (player.getUniqueId().toString().equals(config.getString(path + ".owner"))) {
                int level = config.getInt(path + ".level", 1);
                if (level > 0) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * Compares names case-insensitively and only among this player's own records, so two owners
     * may use the same name. A record without a name is read as empty.
     */
    public static boolean isNameTakenInDB(Player player, String name) {
        if (config.getConfigurationSection("wolves") == null) return false;

        for (String key : config.getConfigurationSection("wolves").getKeys(false)) {
            String path = "wolves." + key;

            if (player.getUniqueId().toString().equals(config.getString(path + ".owner"))) {
                String wolfName = config.getString(path + ".name", "");
                if (wolfName.equalsIgnoreCase(name)) {
                    return true;
                }
            }
        }
        return false;
    }
}
