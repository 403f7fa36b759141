/*
 * Stand-in for Paper's PluginDescriptionFile: the plugin.yml of a plugin jar.
 */
package org.bukkit.plugin;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;

public class PluginDescriptionFile {

    private final YamlConfiguration yaml;

    public PluginDescriptionFile(YamlConfiguration yaml) {
        this.yaml = yaml;
    }

    public String getName() {
        return yaml.getString("name");
    }

    public String getVersion() {
        return yaml.getString("version");
    }

    public String getMain() {
        return yaml.getString("main");
    }

    /**
     * Paper returns a map of each command's settings; this gives only the names.
     */
    public List<String> getCommands() {
        ConfigurationSection commands = yaml.getConfigurationSection("commands");
        return commands == null ? List.of() : new ArrayList<>(commands.getKeys(false));
    }
}
