/*
 * Stand-in for Paper's plugin loader. It reads plugin.yml from a plugin jar (or a folder of
 * classes), makes plugins/<name> the data folder and creates the main class with its no-arg
 * constructor, in a class loader of the plugin's own, so that each load starts afresh.
 */
package org.bukkit.plugin.java;

import java.io.File;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;

import org.bukkit.Server;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.PluginDescriptionFile;

public final class JavaPluginLoader {

    private JavaPluginLoader() {
    }

    public static JavaPlugin load(Server server, File pluginFile, File serverFolder) throws Exception {
        URLClassLoader loader = new URLClassLoader(new URL[] {pluginFile.toURI().toURL()}, JavaPlugin.class.getClassLoader()) {
            @Override
            protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
                synchronized (getClassLoadingLock(name)) {
                    Class<?> loaded = findLoadedClass(name);
                    if (loaded != null) return loaded;
                    try {
                        return findClass(name);
                    } catch (ClassNotFoundException e) {
                        return super.loadClass(name, resolve);
                    }
                }
            }
        };
        URL yml = loader.findResource("plugin.yml");
        if (yml == null) throw new IllegalArgumentException(pluginFile + " holds no plugin.yml");
        PluginDescriptionFile description;
        try (InputStreamReader reader = new InputStreamReader(yml.openStream(), StandardCharsets.UTF_8)) {
            description = new PluginDescriptionFile(YamlConfiguration.loadConfiguration(reader));
        }
        JavaPlugin plugin = (JavaPlugin) loader.loadClass(description.getMain()).getDeclaredConstructor().newInstance();
        plugin.init(server, description, loader, new File(new File(serverFolder, "plugins"), description.getName()));
        return plugin;
    }
}
