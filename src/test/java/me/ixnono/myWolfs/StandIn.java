/*
 * Test base: starts the stand-in server with the plug-in from the build output, as the start
 * command does, in a fresh folder, drives it with console lines and reads back what it printed,
 * the entities and the plug-in's files.
 */
package me.ixnono.myWolfs;

import java.io.File;
import java.nio.file.Path;
import java.util.List;

import org.bukkit.NamespacedKey;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.io.TempDir;
import standin.Console;

abstract class StandIn {

    @TempDir
    Path folder;
    Console console;

    /**
     * Writes config.yml with the given path and value pairs, the update check pointed at a closed
     * local port unless one is given, and starts the server.
     */
    void start(Object... settings) throws Exception {
        YamlConfiguration config = new YamlConfiguration();
        config.set("settings.update_check_url", "http://127.0.0.1:9/v2/project/%id%/version");
        for (int i = 0; i < settings.length; i += 2) config.set((String) settings[i], settings[i + 1]);
        config.save(file("config.yml"));
        console = new Console(new File("target/classes"), folder.toFile());
    }

    /**
     * Starts the server on the config.yml that is there, if any. Without a readable update URL the
     * shipped one is used, so a proxy setting keeps the check on this machine.
     */
    void startOnFiles() throws Exception {
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", "9");
        try {
            console = new Console(new File("target/classes"), folder.toFile());
            console.run("");
        } finally {
            System.clearProperty("https.proxyHost");
            System.clearProperty("https.proxyPort");
        }
    }

    /** Runs console lines and gives what they printed. */
    String run(String... lines) throws Exception {
        List<String> output = console.getServer().output;
        int from = output.size();
        console.run(lines);
        synchronized (output) {
            return String.join("\n", output.subList(from, output.size()));
        }
    }

    /** Everything printed since the start, once the asynchronous tasks have finished. */
    String log() throws Exception {
        console.run("");
        List<String> output = console.getServer().output;
        synchronized (output) {
            return String.join("\n", output);
        }
    }

    File file(String name) {
        return folder.resolve("plugins/MyWolfs/" + name).toFile();
    }

    YamlConfiguration yaml(String name) {
        return YamlConfiguration.loadConfiguration(file(name));
    }

    /** The stored record of a wolf, or null. */
    Object record(int id, String field) {
        return yaml("wolves.yml").get("wolves." + entity(id).getUniqueId() + "." + field);
    }

    LivingEntity entity(int id) {
        return (LivingEntity) console.getServer().getEntityById(id);
    }

    Player player(String name) {
        return console.getServer().getPlayer(name);
    }

    Object data(Entity entity, String key) {
        return entity.getPersistentDataContainer().entries().get(new NamespacedKey("mywolfs", key));
    }

    /** Calls a static method of the loaded plug-in's own class, as the plug-in would. */
    void call(String className, String method, Object... args) throws Exception {
        for (var m : console.getPlugin().getClass().getClassLoader().loadClass("me.ixnono.myWolfs." + className).getMethods()) {
            if (m.getName().equals(method)) m.invoke(null, args);
        }
    }
}
