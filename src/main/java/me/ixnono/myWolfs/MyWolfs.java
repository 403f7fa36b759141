/*
 * Starts and stops the plugin. On enable it runs data migrations, loads the wolf and fox stores,
 * starts the background managers, creates the shared persistent-data keys, registers every
 * listener and the wolfs command, and schedules a repeating autosave. Other classes reach the
 * running plugin through the static getInstance and read entity data through the static KEY_
 * fields, which stay null until onEnable assigns them. sendConfigMessage turns a messages.* config
 * entry into a MiniMessage component after substituting placeholders. On disable, wolves and foxes
 * are written out once more.
 */
package me.ixnono.myWolfs;

import net.kyori.adventure.text.minimessage.MiniMessage;

import org.bukkit.Bukkit;
import org.bukkit.NamespacedKey;
import org.bukkit.command.CommandSender;
import org.bukkit.plugin.java.JavaPlugin;

public final class MyWolfs extends JavaPlugin {

    /**
     * Keys for values stored in entity persistent data; each one is namespaced to this plugin (for
     * example wolf_level) and assigned in onEnable.
     */
    public static NamespacedKey KEY_LEVEL;
    public static NamespacedKey KEY_XP;
    public static NamespacedKey KEY_KILLS;
    public static NamespacedKey KEY_RANK_HEALTH;
    public static NamespacedKey KEY_RANK_DAMAGE;
    public static NamespacedKey KEY_RANK_SPEED;
    public static NamespacedKey KEY_RANK_ARMOR;
    public static NamespacedKey KEY_LAST_ATTACKER;
    public static NamespacedKey KEY_WOLF_NAME;
    public static NamespacedKey KEY_IS_BABY;
    public static NamespacedKey KEY_UPGRADE_ITEM;
    public static NamespacedKey KEY_FOX_OWNER;
    public static NamespacedKey KEY_FOX_NAME;

    public static NamespacedKey KEY_STAT_HEALTH_MULT;
    public static NamespacedKey KEY_STAT_DAMAGE_MULT;
    public static NamespacedKey KEY_STAT_SPEED_MULT;
    public static NamespacedKey KEY_STAT_ARMOR_FLAT;

    private final MiniMessage miniMessage = MiniMessage.miniMessage();
    /**
     * Set first thing in onEnable so that code called during startup can already use getInstance.
     */
    private static MyWolfs instance;

    @Override
    public void onEnable() {
        instance = this;

        DataMigrationManager.runAllMigrations(this);

        WolfDataManager.setup();
        FoxDataManager.setup();
        WolfModeManager.startTask(this);
        DuelManager.startAggroLockCleanupTask();

        UpdateChecker updateChecker = new UpdateChecker(this, "mywolfs");

        KEY_WOLF_NAME       = new NamespacedKey(this, "wolf_name");
        KEY_LEVEL           = new NamespacedKey(this, "wolf_level");
        KEY_XP              = new NamespacedKey(this, "wolf_xp");
        KEY_KILLS           = new NamespacedKey(this, "wolf_kills");
        KEY_RANK_HEALTH     = new NamespacedKey(this, "rank_health");
        KEY_RANK_DAMAGE     = new NamespacedKey(this, "rank_damage");
        KEY_RANK_SPEED      = new NamespacedKey(this, "rank_speed");
        KEY_RANK_ARMOR      = new NamespacedKey(this, "rank_armor");
        KEY_LAST_ATTACKER   = new NamespacedKey(this, "last_attacker");
        KEY_IS_BABY         = new NamespacedKey(this, "is_baby");
        KEY_UPGRADE_ITEM    = new NamespacedKey(this, "upgrade_item");
        KEY_FOX_OWNER       = new NamespacedKey(this, "fox_owner");
        KEY_FOX_NAME        = new NamespacedKey(this, "fox_name");

        KEY_STAT_HEALTH_MULT = new NamespacedKey(this, "stat_health_mult");
        KEY_STAT_DAMAGE_MULT = new NamespacedKey(this, "stat_damage_mult");
        KEY_STAT_SPEED_MULT  = new NamespacedKey(this, "stat_speed_mult");
        KEY_STAT_ARMOR_FLAT  = new NamespacedKey(this, "stat_armor_flat");

        getServer().getPluginManager().registerEvents(new DomesticationListener(), this);
        getServer().getPluginManager().registerEvents(new LevelManager(), this);
        getServer().getPluginManager().registerEvents(new CombatListener(), this);
        getServer().getPluginManager().registerEvents(new BreedingListener(), this);
        getServer().getPluginManager().registerEvents(new WolfSafetyListener(), this);
        getServer().getPluginManager().registerEvents(new UpgradeListener(), this);
        getServer().getPluginManager().registerEvents(new FoxListener(), this);
        getServer().getPluginManager().registerEvents(new DuelListener(), this);
        getServer().getPluginManager().registerEvents(updateChecker, this);

        getCommand("wolfs").setExecutor(new WolfsCommand());

        int intervalMinutes = getConfig().getInt("settings.autosave_interval_minutes", 5);
        // The server runs 20 ticks per second, so the default 5 minutes gives 5 * 60 * 20 = 6000
        // ticks; the long literals keep the multiplication in long arithmetic.
        long ticks = intervalMinutes * 60L * 20L;

        // The cache is filled once here because the timer below first fires only after a full
        // interval.
        ScoreboardManager.updateCache();

        Bukkit.getScheduler().runTaskTimer(this, () -> {
            // Each autosave writes wolves and then foxes, and then refreshes the leaderboards for
            // anyone viewing them.
            WolfDataManager.saveAllWolvesSync();
            FoxDataManager.saveAllFoxesSync();
            ScoreboardManager.updateCache();
        }, ticks, ticks);

        getLogger().info("Autosave scheduled every " + intervalMinutes + " minutes.");

        CompanionBuffManager.startAllTasks(this);

        updateChecker.checkForUpdates();

        getLogger().info("MyWolfs enabled successfully!");
    }

    @Override
    public void onDisable() {
        WolfDataManager.saveAllWolvesOnShutdown();
        FoxDataManager.saveAllFoxesSync();
        // saveAllFoxesSync writes only when a claimed fox is loaded, so this final saveFile makes
        // sure foxes.yml is written in every case.
        FoxDataManager.saveFile();
        getLogger().info("MyWolfs disabled.");
    }

    public static MyWolfs getInstance() {
        return instance;
    }

    /**
     * Replacements come as placeholder/value pairs; for example, "%max%", "3" turns "Limit: %max%"
     * into "Limit: 3". A missing message sends the literal text "Message not found.".
     */
    public void sendConfigMessage(CommandSender sender, String path, String... replacements) {
        String message = getConfig().getString("messages." + path, "Message not found.");
        if (message == null) return;

        for (int i = 0; i < replacements.length; i += 2) {
            message = message.replace(replacements[i], replacements[i + 1]);
        }

        sender.sendMessage(miniMessage.deserialize(message));
    }
}
