/*
 * Stand-in for Paper's JavaPlugin: a plugin's data folder plugins/<name>, its config.yml (read
 * once from the data folder, or from the jar while the folder has none), its jar's resources, its
 * logger and the commands its plugin.yml declares.
 */
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;

public abstract class JavaPlugin implements Plugin {

    private final Map<String, PluginCommand> commands = new HashMap<>();
    private Server server;
    private PluginDescriptionFile description;
    private URLClassLoader loader;
    private File dataFolder;
    private Logger logger;
    private FileConfiguration config;

    final void init(Server server, PluginDescriptionFile description, URLClassLoader loader, File dataFolder) {
        this.server = server;
        this.description = description;
        this.loader = loader;
        this.dataFolder = dataFolder;
        this.logger = server.createLogger(description.getName());
        for (String name : description.getCommands()) commands.put(name, new PluginCommand());
    }

    public void onEnable() {
    }

    public void onDisable() {
    }

    @Override
    public String getName() {
        return description.getName();
    }

    @Override
    public Logger getLogger() {
        return logger;
    }

    public Server getServer() {
        return server;
    }

    public PluginDescriptionFile getDescription() {
        return description;
    }

    public File getDataFolder() {
        return dataFolder;
    }

    /** The command that plugin.yml declares under this name, or null. */
    public PluginCommand getCommand(String name) {
        return commands.get(name);
    }

    /** A file from this plugin's own jar, or null when it has none. */
    public InputStream getResource(String name) {
        try {
            URL url = loader.findResource(name);
            return url == null ? null : url.openStream();
        } catch (IOException e) {
            return null;
        }
    }

    public FileConfiguration getConfig() {
        if (config == null) reloadConfig();
        return config;
    }

    public void reloadConfig() {
        File file = new File(dataFolder, "config.yml");
        InputStream bundled = getResource("config.yml");
        config = file.exists() || bundled == null ? YamlConfiguration.loadConfiguration(file)
                : YamlConfiguration.loadConfiguration(new InputStreamReader(bundled, StandardCharsets.UTF_8));
    }

    /** Writes the jar's config.yml into the data folder, unless one is there already. */
    public void saveDefaultConfig() {
        File file = new File(dataFolder, "config.yml");
        if (file.exists()) return;
        try (InputStream in = getResource("config.yml")) {
            dataFolder.mkdirs();
            Files.copy(in, file.toPath());
        } catch (IOException e) {
            logger.severe("Could not save config.yml: " + e);
        }
    }
}
