/*
 * Stand-in for Paper's YamlConfiguration, on SnakeYAML. A missing or empty file loads as an empty
 * configuration; one that can't be read is reported and also loads empty.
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
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration extends FileConfiguration {

    private static Yaml yaml() {
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        return new Yaml(options);
    }

    public void loadFromString(String text) {
        map.clear();
        if (yaml().load(text) instanceof Map<?, ?> values) {
            for (Map.Entry<?, ?> entry : values.entrySet()) set(String.valueOf(entry.getKey()), entry.getValue());
        }
    }

    @Override
    public String saveToString() {
        return map.isEmpty() ? "" : yaml().dump(toMap());
    }

    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration config = new YamlConfiguration();
        try {
            if (file.exists()) config.loadFromString(Files.readString(file.toPath(), StandardCharsets.UTF_8));
        } catch (IOException | RuntimeException e) {
            Bukkit.getServer().print("[SEVERE] Cannot load " + file + ": " + e);
        }
        return config;
    }

    public static YamlConfiguration loadConfiguration(Reader reader) {
        YamlConfiguration config = new YamlConfiguration();
        StringWriter text = new StringWriter();
        try {
            reader.transferTo(text);
        } catch (IOException e) {
            Bukkit.getServer().print("[SEVERE] Cannot read configuration: " + e);
        }
        config.loadFromString(text.toString());
        return config;
    }
}
