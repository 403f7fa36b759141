/*
 * Keeps a YAML record of claimed foxes in foxes.yml under the plugin's data folder, with one
 * section per fox keyed "foxes.<fox UUID>" that holds owner, name, world, chunk_x and chunk_z.
 * setup must run first, because it assigns the shared static file and config that every other
 * method reads and writes. Claiming a fox writes the owner both to the fox's persistent data and
 * to the file. Later refreshes, deletions and owner queries all work on the in-memory config,
 * which is written back to disk after each change.
 */
package me.ixnono.myWolfs;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.World;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Fox;
import org.bukkit.entity.Player;
import org.bukkit.persistence.PersistentDataType;

public class FoxDataManager {
    private static File file;
    private static FileConfiguration config;

    public static void setup() {
        file = new File(MyWolfs.getInstance().getDataFolder(), "foxes.yml");
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                MyWolfs.getInstance().getLogger().severe("Could not create foxes.yml!");
            }
        }
        // Loading happens after the create attempt, so a newly created empty file gives a config
        // with no foxes section, which the owner queries treat as zero foxes.
        config = YamlConfiguration.loadConfiguration(file);
    }

    public static void saveFox(Fox fox, Player owner) {
        String uuid = fox.getUniqueId().toString();
        String path = "foxes." + uuid;

        // Falls back to "Fox" when no name was stored, so the YAML entry always gets a name.
        String name = fox.getPersistentDataContainer().getOrDefault(MyWolfs.KEY_FOX_NAME, PersistentDataType.STRING, "Fox");
        // The owner tag on the entity is what lets the death handler and saveAllFoxesSync
        // recognise this fox as claimed later on.
        fox.getPersistentDataContainer().set(MyWolfs.KEY_FOX_OWNER, PersistentDataType.STRING, owner.getUniqueId().toString());

        config.set(path + ".owner", owner.getUniqueId().toString());
        updateLocation(fox, path);
        config.set(path + ".name", name);

        saveFile();
    }

    public static void updateFox(Fox fox) {
        String uuid = fox.getUniqueId().toString();
        String path = "foxes." + uuid;

        // Only foxes already recorded by saveFox are refreshed; an unknown fox is ignored rather
        // than added without an owner.
        if (!config.contains(path)) return;

        String name = fox.getPersistentDataContainer().getOrDefault(MyWolfs.KEY_FOX_NAME, PersistentDataType.STRING, "Fox");
        config.set(path + ".name", name);
        updateLocation(fox, path);

        saveFile();
    }

    /**
     * Stores chunk coordinates of the fox's current location, not block coordinates; for example,
     * block x 37 lies in chunk x 2, since chunks are 16 blocks wide.
     */
    private static void updateLocation(Fox fox, String path) {
        config.set(path + ".world", fox.getWorld().getName());
        config.set(path + ".chunk_x", fox.getLocation().getChunk().getX());
        config.set(path + ".chunk_z", fox.getLocation().getChunk().getZ());
    }

    public static void deleteFox(Fox fox) {
        String path = "foxes." + fox.getUniqueId().toString();
        if (config.contains(path)) {
            // Setting the whole section to null removes the fox's entry together with all of its
            // keys.
            config.set(path, null);
            saveFile();
        }
    }

    public static void deleteFoxById(UUID foxUUID) {
        String path = "foxes." + foxUUID.toString();
        // Works on the in-memory config, so edits not yet saved are written too; if the path is
        // absent, nothing is written.
        if (config.contains(path)) {
            config.set(path, null);
            try {
                config.save(file);
            } catch (IOException e) {
                MyWolfs.getInstance().getLogger().severe("Error saving foxes.yml during deletion!");
            }
        }
    }

    public static void saveFile() {
        try {
            config.save(file);
        } catch (IOException e) {
            MyWolfs.getInstance().getLogger().severe("Could not save foxes.yml!");
        }
    }

    public static FileConfiguration getConfig() {
        return config;
    }

    /**
     * Returns config paths such as "foxes.<uuid>", not names; owners are compared as UUID strings,
     * and an empty list comes back when no foxes section exists.
     */
    public static List<String> getPlayerFoxes(Player player) {
        List<String> paths = new ArrayList<>();
        if (config.getConfigurationSection("foxes") == null) return paths;

        for (String key : config.getConfigurationSection("foxes").getKeys(false)) {
            String path = "foxes." + key;
            if (player.getUniqueId().toString().equals(config.getString(path + ".owner"))) {
                paths.add(path);
            }
        }
        return paths;
    }

    /**
     * Uses the same owner scan as getPlayerFoxes but only counts, so each adoption limit check
     * costs one pass over all recorded foxes.
     */
    public static int getFoxCount(Player player) {
        int count = 0;
        if (config.getConfigurationSection("foxes") == null) return 0;

        for (String key : config.getConfigurationSection("foxes").getKeys(false)) {
            String path = "foxes." + key;
            if (player.getUniqueId().toString().equals(config.getString(path + ".owner"))) {
                count++;
            }
        }
        return count;
    }

    /**
     * Refreshes only foxes in loaded worlds that carry an owner tag, and updateFox skips any
     * without a file entry; each update saves the file, so n claimed foxes mean n writes.
     */
    public static void saveAllFoxesSync() {
        for (World world : Bukkit.getWorlds()) {
            for (Fox fox : world.getEntitiesByClass(Fox.class)) {
                String owner = fox.getPersistentDataContainer().get(MyWolfs.KEY_FOX_OWNER, PersistentDataType.STRING);
                if (owner != null && !owner.isEmpty()) {
                    updateFox(fox);
                }
            }
        }
    }
}
