/*
 * Start and stop, the config migration, /wolfs help and the update check.
 */
package me.ixnono.myWolfs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.List;

import org.bukkit.NamespacedKey;
import org.bukkit.persistence.PersistentDataType;
import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;
import standin.ReleasesApi;

class LifecycleTest extends StandIn {

    @Test
    void firstStartWritesTheBundledConfigAndEmptyStores() throws Exception {
        // With no config.yml present, the bundled file is written. The update check fails, yet the
        // plug-in still enables.
        startOnFiles();
        assertTrue(log().contains("Could not check for updates"));
        assertTrue(log().contains("[INFO] [MyWolfs] MyWolfs enabled successfully!"));
        // 3 is the bundled max_wolves; the fallback 0 would mean the key is missing.
        assertEquals(3, yaml("config.yml").getInt("max_wolves", 0));
        assertTrue(file("wolves.yml").exists() && file("foxes.yml").exists());
    }

    @Test
    void migrationAddsMissingKeysAndKeepsChangedValues() throws Exception {
        // config.yml holds only the update URL and max_wolves 5. The bundled messages are added by
        // the migration, and the 5 is kept.
        start("max_wolves", 5);
        assertEquals(5, yaml("config.yml").getInt("max_wolves", 0));
        assertEquals("<gold>=== MyWolfs ===", yaml("config.yml").getString("messages.help_header"));
    }

    @Test
    void migrationLeavesAnUnreadableConfigAsItIs() throws Exception {
        // The single quote is never closed, so the YAML cannot be read.
        String text = "max_wolves: 7\nmessages:\n  help_header: '<gold>unclosed\n";
        // The plug-in folder does not exist before the first start.
        file("config.yml").getParentFile().mkdirs();
        Files.writeString(file("config.yml").toPath(), text);
        startOnFiles();
        assertTrue(log().contains("[SEVERE] [MyWolfs] Could not read config.yml, so it was left as it is."));
        assertEquals(text, Files.readString(file("config.yml").toPath()));
    }

    @Test
    void autosaveAndStopWriteAWolfsChangedLevel() throws Exception {
        start("settings.autosave_interval_minutes", 1);
        run("join Steve", "spawn wolf 2 64 0", "tame #1 Steve", "wait 1");
        NamespacedKey level = new NamespacedKey("mywolfs", "wolf_level");
        // Only the entity data changes here; the record keeps level 1 until something saves it.
        entity(1).getPersistentDataContainer().set(level, PersistentDataType.INTEGER, 7);
        run("wait 58");
        // 1 + 58 = 59 seconds, so no autosave has run yet. One more second reaches the one-minute
        // interval, and the record takes 7.
        assertEquals(1, record(1, "level"));
        run("wait 1");
        assertEquals(7, record(1, "level"));
        entity(1).getPersistentDataContainer().set(level, PersistentDataType.INTEGER, 8);
        // Stopping saves too, so 8 is written without waiting for the next autosave.
        assertTrue(run("stop").contains("MyWolfs disabled."));
        assertEquals(8, record(1, "level"));
    }

    @Test
    void helpShowsAdminLinesOnlyToAdmins() throws Exception {
        // The 12-second cooldown appears in the help text.
        start("settings.call_cooldown_seconds", 12);
        String op = run("join Steve op", "as Steve /wolfs help");
        assertTrue(op.contains("[Steve] === Admin ===") && op.contains("every 12 seconds"));
        String player = run("join Alex", "as Alex /wolfs help");
        assertTrue(player.contains("[Alex] /wolfs list") && !player.contains("Admin"));
        assertTrue(run("as Alex /wolfs bogus").contains("[Alex] Unknown subcommand"));
    }

    @Test
    void updateCheckTellsAdminsOfANewerVersionOnly() throws Exception {
        // Port 0 takes any free port. The versions are listed newest first, so 9.9.9 is the one
        // compared with the running version.
        HttpServer releases = ReleasesApi.start(0, "mywolfs", List.of("9.9.9", "1.0.0"));
        String url = "http://127.0.0.1:" + releases.getAddress().getPort() + "/v2/project/%id%/version";
        try {
            start("settings.update_check_url", url);
            assertTrue(log().contains("MyWolfs 9.9.9 is available; this server runs " + console.getPlugin().getDescription().getVersion()));
            // Only a player with the admin permission, here an operator, is told on joining.
            assertTrue(run("join Alex op").contains("[Alex] MyWolfs 9.9.9 is out"));
            assertFalse(run("join Bob").contains("[Bob]"));

        } finally {
            releases.stop(0);
        }
        // This API answers with the running version itself, so nothing is logged or sent.
        HttpServer same = ReleasesApi.start(0, "mywolfs", List.of(console.getPlugin().getDescription().getVersion()));
        try {
            start("settings.update_check_url", "http://127.0.0.1:" + same.getAddress().getPort() + "/v2/project/%id%/version");
            assertFalse(run("join Alex op").contains("[Alex]"));
            assertFalse(log().contains("available"));
        } finally {
            same.stop(0);
        }
        // Back on the closed default port, the check fails with a warning, and the plug-in still
        // enables.
        start();
        assertTrue(log().contains("Could not check for updates"));
        assertTrue(log().contains("[INFO] [MyWolfs] MyWolfs enabled successfully!"));
    }
}
