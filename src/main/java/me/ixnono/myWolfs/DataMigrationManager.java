/*
 * Brings the data folder's config.yml up to the version bundled in the jar before anything reads
 * it. It runs first in onEnable, before the KEY_ fields are set, so it works on files alone. A
 * missing config.yml is written from the jar, and one that can't be read is left as it is;
 * otherwise every key the bundled file has and the file lacks is added, and every value already
 * there is kept.
 */
package me.ixnono.myWolfs;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.file.YamlConfiguration;

public class DataMigrationManager {

    public static void runAllMigrations(MyWolfs plugin) {
        File file = new File(plugin.getDataFolder(), "config.yml");
        if (!file.exists()) {
            plugin.saveDefaultConfig();
            return;
        }

        YamlConfiguration bundled;
        try (InputStream in = plugin.getResource("config.yml")) {
            bundled = YamlConfiguration.loadConfiguration(new InputStreamReader(in, StandardCharsets.UTF_8));
        } catch (IOException e) {
            plugin.getLogger().severe("Could not read the bundled config.yml!");
            return;
        }

        YamlConfiguration current = new YamlConfiguration();
        try {
            current.load(file);
        } catch (IOException | InvalidConfigurationException e) {
            plugin.getLogger().severe("Could not read config.yml, so it was left as it is.");
            return;
        }
        int added = 0;
        // Only values are copied; the sections that hold them are made on the way.
        for (String key : bundled.getKeys(true)) {
            if (!bundled.isConfigurationSection(key) && !current.contains(key)) {
                current.set(key, bundled.get(key));
                added++;
            }
        }

        plugin.getLogger().info("Config migration added " + added + " missing keys.");
        if (added == 0) return;
        try {
            current.save(file);
        } catch (IOException e) {
            plugin.getLogger().severe("Could not save config.yml after migration!");
        }
    }
}
