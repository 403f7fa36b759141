/*
 * Looks for a newer release at start-up and tells admins when they join. checkForUpdates asks the
 * releases API at settings.update_check_url (with %id% replaced by the project id) for its
 * versions, newest first, off the main thread. A newest version_number that differs from the
 * running version is logged and remembered; a failed request or an unreadable answer logs one
 * warning and changes nothing else.
 */
package me.ixnono.myWolfs;

import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;

import com.google.gson.JsonParser;

import org.bukkit.Bukkit;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

public class UpdateChecker implements Listener {

    private final MyWolfs plugin;
    private final String projectId;
    /**
     * Set from the worker thread once a newer version is found, read on the main thread when a
     * player joins; null while none was found.
     */
    private volatile String latestVersion;

    public UpdateChecker(MyWolfs plugin, String projectId) {
        this.plugin = plugin;
        this.projectId = projectId;
    }

    public void checkForUpdates() {
        String url = plugin.getConfig().getString("settings.update_check_url", "https://api.modrinth.com/v2/project/%id%/version").replace("%id%", projectId);
        String current = plugin.getDescription().getVersion();

        Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> {
            try {
                URLConnection connection = new URL(url).openConnection();
                connection.setConnectTimeout(5000);
                connection.setReadTimeout(5000);
                connection.setRequestProperty("User-Agent", "MyWolfs/" + current);
                String newest;
                try (InputStreamReader reader = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
                    newest = JsonParser.parseReader(reader).getAsJsonArray().get(0).getAsJsonObject().get("version_number").getAsString();
                }
                if (!newest.equals(current)) {
                    latestVersion = newest;
                    plugin.getLogger().warning("MyWolfs " + newest + " is available; this server runs " + current + ".");
                }
            } catch (Exception e) {
                plugin.getLogger().warning("Could not check for updates: " + e);
            }
        });
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        if (latestVersion != null && event.getPlayer().hasPermission("mywolfs.admin")) {
            plugin.sendConfigMessage(event.getPlayer(), "update_available", "%version%", latestVersion, "%current%", plugin.getDescription().getVersion());
        }
    }
}
