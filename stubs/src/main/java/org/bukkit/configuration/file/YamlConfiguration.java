/*
 * Stand-in for Paper's YamlConfiguration, on SnakeYAML. load throws on text that isn't YAML. With
 * loadConfiguration, a missing or empty file loads as an empty configuration; one that can't be
 * read is reported and also loads empty.
 */
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.configuration.InvalidConfigurationException;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.error.YAMLException;

/**
 * Turns YAML text into nested sections and writes them back in block style through SnakeYAML.
 */
public class YamlConfiguration extends FileConfiguration {

    private static Yaml yaml() {
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        return new Yaml(options);
    }

    public void loadFromString(String text) throws InvalidConfigurationException {
        map.clear();
        Object loaded;
        try {
            loaded = yaml().load(text);
        } catch (YAMLException e) {
            throw new InvalidConfigurationException(e.getMessage());
        }
        // A top level that is not a map is ignored here and leaves the configuration empty; Paper
        // throws InvalidConfigurationException.
        if (loaded instanceof Map<?, ?> values) {
            for (Map.Entry<?, ?> entry : values.entrySet()) set(String.valueOf(entry.getKey()), entry.getValue());
        }
    }

    @Override
    public String saveToString() {
        return map.isEmpty() ? "" : yaml().dump(toMap());
    }

    public void load(File file) throws IOException, InvalidConfigurationException {
        loadFromString(Files.readString(file.toPath(), StandardCharsets.UTF_8));
    }

    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration config = new YamlConfiguration();
        try {
            if (file.exists()) config.load(file);
        } catch (IOException | InvalidConfigurationException e) {
            Bukkit.getServer().print("[SEVERE] Cannot load " + file + ": " + e);
        }
        return config;
    }

    public static YamlConfiguration loadConfiguration(Reader reader) {
        YamlConfiguration config = new YamlConfiguration();
        StringWriter text = new StringWriter();
        try {
            reader.transferTo(text);
            config.loadFromString(text.toString());
        } catch (IOException | InvalidConfigurationException e) {
            Bukkit.getServer().print("[SEVERE] Cannot read configuration: " + e);
        }
        return config;
    }
}
