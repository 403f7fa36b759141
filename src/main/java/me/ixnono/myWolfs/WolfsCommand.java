/*
 * Handles the player-facing wolf command and its subcommands: help, call, admin setlevel and
 * force-remove, list, remove and confirm, rename, mode, and ranks or stats. Most branches find one
 * of the sender's own tamed wolves, either loaded in the sender's current world or the one they
 * are looking at, and fall back to the YAML database from WolfDataManager when the wolf is not
 * loaded. Removal takes two steps: remove stores a pending request, and confirm carries it out
 * within 60 seconds. Call checks a per-player cooldown. If the wolf's chunk is unloaded, call
 * loads it asynchronously and finishes the teleport on the main thread.
 */
package me.ixnono.myWolfs;

import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import net.kyori.adventure.text.minimessage.MiniMessage;

import org.bukkit.Bukkit;
import org.bukkit.Chunk;
import org.bukkit.World;
import org.bukkit.attribute.Attribute;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.entity.Wolf;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;
import org.jetbrains.annotations.NotNull;

/**
 * A single executor instance holds both maps below, so cooldowns and pending deletions last only
 * as long as this object and are not saved.
 */
public class WolfsCommand implements CommandExecutor {

    /**
     * Maps a player UUID to the millisecond time of their last successful call. performTeleport is
     * the only writer, so a call that fails or finds nothing does not start the cooldown. Entries
     * are never removed.
     */
    private final HashMap<UUID, Long> callCooldowns = new HashMap<>();
    /**
     * Holds at most one pending removal per player. A later remove overwrites the earlier one, and
     * confirm reads the entry and always clears it.
     */
    private final HashMap<UUID, WolfDeletionRequest> pendingDeletions = new HashMap<>();

    /**
     * Stores the wolf's UUID rather than the Wolf object, so confirm has to resolve the entity
     * again and notices if it has since unloaded or died.
     */
    private static class WolfDeletionRequest {
        UUID wolfUUID;
        long timestamp;

        public WolfDeletionRequest(UUID wolfUUID, long timestamp) {
            this.wolfUUID = wolfUUID;
            this.timestamp = timestamp;
        }
    }

    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, @NotNull String[] args) {
        // Non-player senders get no reply. Returning true everywhere in this method keeps Bukkit
        // from printing the command's usage text.
        if (!(sender instanceof Player player)) return true;

        // With no arguments the command acts as ranks. That branch then has no name, so it uses
        // the wolf the player is looking at. Lower-casing makes subcommand names case-insensitive.
        String subCommand = args.length > 0 ? args[0].toLowerCase() : "ranks";

        // --- 0. HELP COMMAND ---
        if (subCommand.equals("help")) {
            MyWolfs.getInstance().sendConfigMessage(player, "help_header");
            MyWolfs.getInstance().sendConfigMessage(player, "help_ranks");
            MyWolfs.getInstance().sendConfigMessage(player, "help_stats");
            MyWolfs.getInstance().sendConfigMessage(player, "help_list");

            // Get cooldown value dynamically
            int cooldown = MyWolfs.getInstance().getConfig().getInt("settings.call_cooldown_seconds", 30);
            // Reads the same config key and default as the call branch, so the help text matches
            // the cooldown that is actually enforced.
            MyWolfs.getInstance().sendConfigMessage(player, "help_call", "%cooldown%", String.valueOf(cooldown));

            MyWolfs.getInstance().sendConfigMessage(player, "help_mode");
            MyWolfs.getInstance().sendConfigMessage(player, "help_rename");
            MyWolfs.getInstance().sendConfigMessage(player, "help_remove");

            // Players without the admin permission never see the admin help lines.
            if (player.hasPermission("mywolfs.admin")) {
                MyWolfs.getInstance().sendConfigMessage(player, "help_admin_header");
                MyWolfs.getInstance().sendConfigMessage(player, "help_admin_setlevel");
                MyWolfs.getInstance().sendConfigMessage(player, "help_admin_forcerm");
            }

            MyWolfs.getInstance().sendConfigMessage(player, "help_upgrade_info");
            MyWolfs.getInstance().sendConfigMessage(player, "help_footer");
            return true;
        }

        // --- 1. COMMAND: CALL ---
        if (subCommand.equals("call")) {
            if (args.length < 2) {
                MyWolfs.getInstance().sendConfigMessage(player, "usage_call");
                return true;
            }

            String targetName = args[1];
            FileConfiguration db = WolfDataManager.getConfig();
            String wolfUUIDString = null;
            String wolfPath = null;

            // Scans every stored wolf and keeps the first one whose name matches
            // case-insensitively and whose owner is this player. The map key is the wolf's UUID
            // string, used again below.
            if (db.getConfigurationSection("wolves") != null) {
                for (String key : db.getConfigurationSection("wolves").getKeys(false)) {
                    String path = "wolves." + key;
                    if (targetName.equalsIgnoreCase(db.getString(path + ".name"))) {
                        if (db.getString(path + ".owner").equals(player.getUniqueId().toString())) {
                            wolfUUIDString = key;
                            wolfPath = path;
                            break;
                        }
                    }
                }
            }

            if (wolfUUIDString == null) {
                MyWolfs.getInstance().sendConfigMessage(player, "wolf_not_found");
                return true;
            }

            // Cooldown Logic
            int cooldownSeconds = MyWolfs.getInstance().getConfig().getInt("settings.call_cooldown_seconds", 30);
            long currentTime = System.currentTimeMillis();
            long lastUse = callCooldowns.getOrDefault(player.getUniqueId(), 0L);
            // Integer division rounds down to whole seconds. Example: cooldown 30 and last call
            // 12,900 ms ago gives timePassed 12 and timeLeft 18. On a player's first call lastUse
            // is 0, so timePassed is huge and the check passes.
            long timePassed = (currentTime - lastUse) / 1000;

            if (timePassed < cooldownSeconds) {
                long timeLeft = cooldownSeconds - timePassed;
                MyWolfs.getInstance().sendConfigMessage(player, "call_cooldown", "%time%", String.valueOf(timeLeft));
                return true;
            }

            UUID wolfUUID = UUID.fromString(wolfUUIDString);
            // Bukkit.getEntity only finds entities that are currently loaded. A null result sends
            // the flow to the stored chunk coordinates below.
            Wolf wolf = (Wolf) Bukkit.getEntity(wolfUUID);
            if (wolf != null && wolf.isValid()) {
                performTeleport(player, wolf, targetName, currentTime);
                return true;
            }

            String worldName = db.getString(wolfPath + ".world");
            int chunkX = db.getInt(wolfPath + ".chunk_x");
            int chunkZ = db.getInt(wolfPath + ".chunk_z");
            // The stored world name must match a loaded world, or the call stops here without
            // loading anything.
            World world = Bukkit.getWorld(worldName);

            if (world == null) {
                MyWolfs.getInstance().sendConfigMessage(player, "world_not_loaded");
                return true;
            }

            MyWolfs.getInstance().sendConfigMessage(player, "loading_wolf");
            // Copied into an effectively final local so the lambda below can capture it.
            String finalWolfPath = wolfPath;

            // Paper's urgent asynchronous chunk load returns at once. The future completes later,
            // possibly off the main thread.
            CompletableFuture<Chunk> futureChunk = world.getChunkAtAsyncUrgently(chunkX, chunkZ);
            futureChunk.thenAccept(chunk -> {
                // Entity lookup, teleport and config writes must run on the main server thread, so
                // the completion hops back through the scheduler.
                Bukkit.getScheduler().runTask(MyWolfs.getInstance(), () -> {
                    // Paper loads a chunk's entities after the chunk itself; asking the chunk for
                    // its entities waits for them, so a wolf that is there is found below.
                    chunk.getEntities();
                    Wolf loadedWolf = (Wolf) Bukkit.getEntity(wolfUUID);
                    // Drops any chunk ticket this plugin holds on the chunk, so the plugin does
                    // not keep it loaded.
                    chunk.removePluginChunkTicket(MyWolfs.getInstance());

                    if (loadedWolf != null && loadedWolf.isValid()) {
                        performTeleport(player, loadedWolf, targetName, currentTime);
                    } else {
                        // Wolf is gone even after loading its chunk: drop the stale DB entry
                        MyWolfs.getInstance().sendConfigMessage(player, "call_not_found");
                        // Setting the whole path to null deletes that wolf's entry. The save then
                        // writes the change to disk.
                        db.set(finalWolfPath, null);
                        WolfDataManager.saveFile();
                    }
                });
            });
            // Returns before the chunk loads. The cooldown recorded later uses currentTime taken
            // when the command ran, not when the teleport happened.
            return true;
        }

        // --- 2. ADMIN COMMANDS ---
        if (subCommand.equals("admin")) {
            if (!player.hasPermission("mywolfs.admin")) {
                MyWolfs.getInstance().sendConfigMessage(player, "no_permission");
                return true;
            }
            if (args.length < 2) {
                MyWolfs.getInstance().sendConfigMessage(player, "usage_admin");
                return true;
            }

            String adminAction = args[1].toLowerCase();

            if (adminAction.equals("setlevel")) {
                if (args.length < 4) {
                    MyWolfs.getInstance().sendConfigMessage(player, "usage_setlevel");
                    return true;
                }

                String targetName = args[2];
                int newLevel;
                try {
                    // Any int is accepted here, including zero and negative values. Zero is the
                    // level that the display code treats as the over-limit state.
                    newLevel = Integer.parseInt(args[3]);
                } catch (NumberFormatException e) {
                    MyWolfs.getInstance().sendConfigMessage(player, "level_not_number");
                    return true;
                }

                // findWolfByName only matches wolves owned by the sender, so an admin can only set
                // levels on their own loaded wolves in their current world.
                Wolf wolf = findWolfByName(player, targetName);
                if (wolf == null) {
                    MyWolfs.getInstance().sendConfigMessage(player, "wolf_not_found");
                    return true;
                }

                PersistentDataContainer pdc = wolf.getPersistentDataContainer();
                // The new level goes into the persistent data container before applyStats and
                // updateWolf run, so both are called on a wolf that already holds it.
                pdc.set(MyWolfs.KEY_LEVEL, PersistentDataType.INTEGER, newLevel);

                WolfStatsManager.applyStats(wolf);
                WolfDataManager.updateWolf(wolf);

                String officialName = pdc.getOrDefault(MyWolfs.KEY_WOLF_NAME, PersistentDataType.STRING, "Wolf");
                // Rebuilds the visible name in the same "Name (Lv.N)" form used by rename.
                // Example: Rex at level 5 shows as "Rex (Lv.5)".
                wolf.setCustomName(officialName + " (Lv." + newLevel + ")");

                MyWolfs.getInstance().sendConfigMessage(player, "level_set", "%name%", officialName, "%level%", String.valueOf(newLevel));
                return true;
            }

            // --- FORCE REMOVE ---
            else if (adminAction.equals("forcerm") || adminAction.equals("delete") || adminAction.equals("frm")) {
                // Unlike findWolfByName and getWolfInSight, any owner's tamed wolf matches, by its
                // name in the admin's world or in sight.
                Wolf wolf = null;
                if (args.length >= 3) {
                    for (Wolf w : player.getWorld().getEntitiesByClass(Wolf.class)) {
                        String wolfName = w.getPersistentDataContainer().getOrDefault(MyWolfs.KEY_WOLF_NAME, PersistentDataType.STRING, "Wolf");
                        if (w.isTamed() && wolfName.equalsIgnoreCase(args[2])) { wolf = w; break; }
                    }
                } else if (player.getTargetEntity(5) instanceof Wolf w && w.isTamed()) {
                    wolf = w;
                }

                if (wolf == null) {
                    // Tells apart a wolf that exists in the database but is not loaded from one
                    // that does not exist. The database check only runs when a name was given.
                    if (args.length >= 3 && WolfDataManager.isNameTakenInDB(player, args[2])) {
                        MyWolfs.getInstance().sendConfigMessage(player, "wolf_unloaded_remove", "%name%", args[2]);
                    } else {
                        MyWolfs.getInstance().sendConfigMessage(player, "wolf_not_found");
                    }
                    return true;
                }

                // The name is read from the container before the entity is removed.
                String officialName = wolf.getPersistentDataContainer().getOrDefault(MyWolfs.KEY_WOLF_NAME, PersistentDataType.STRING, "Wolf");
                wolf.remove();
                // The removed Wolf reference is still passed to deleteWolf, after the entity is
                // gone from the world.
                WolfDataManager.deleteWolf(wolf);
                MyWolfs.getInstance().sendConfigMessage(player, "admin_removed", "%name%", officialName);
                return true;
            }
            else {
                MyWolfs.getInstance().sendConfigMessage(player, "unknown_admin_action");
                return true;
            }
        }

        // --- 3. COMMAND: LIST ---
        if (subCommand.equals("list")) {
            // Refreshes the database from every loaded wolf the player owns in their current
            // world, so the list shows current names and levels for those wolves.
            for (Wolf wolf : player.getWorld().getEntitiesByClass(Wolf.class)) {
                if (wolf.isTamed() && player.equals(wolf.getOwner())) WolfDataManager.updateWolf(wolf);
            }

            List<String> wolfPaths = WolfDataManager.getPlayerWolves(player);
            if (wolfPaths.isEmpty()) {
                MyWolfs.getInstance().sendConfigMessage(player, "list_empty");
                return true;
            }

            MyWolfs.getInstance().sendConfigMessage(player, "list_header", "%count%", String.valueOf(wolfPaths.size()));

            for (String path : wolfPaths) {
                String name = WolfDataManager.getConfig().getString(path + ".name", "Unknown");
                int level = WolfDataManager.getConfig().getInt(path + ".level", 1);
                String worldName = WolfDataManager.getConfig().getString(path + ".world", "world");

                // Maps the default world folder names to friendly labels and shows any other world
                // name unchanged. A missing world field defaults to "world" and so shows as
                // Overworld.
                if (worldName.equals("world")) worldName = "Overworld";
                else if (worldName.equals("world_nether")) worldName = "Nether";
                else if (worldName.equals("world_the_end")) worldName = "The End";

                // The config template falls back to a built-in one. Placeholders are swapped as
                // plain text before MiniMessage parses the result.
                String formattedItem = MyWolfs.getInstance().getConfig().getString("messages.list_item", "<yellow>%name% (Lv.%level%) - %world%");
                formattedItem = formattedItem.replace("%name%", name).replace("%level%", String.valueOf(level)).replace("%world%", worldName);
                player.sendMessage(MiniMessage.miniMessage().deserialize(formattedItem));
            }
            return true;
        }

        // --- 4. COMMAND: REMOVE ---
        if (subCommand.equals("remove") || subCommand.equals("delete")) {
            // With a name it looks up a loaded wolf by name, otherwise it uses the wolf in sight.
            // Nothing is deleted here.
            Wolf wolf = findWolf(player, args);
            if (wolf == null) {
                String nameToFind = (args.length > 1) ? args[1] : null;
                if (nameToFind != null && WolfDataManager.isNameTakenInDB(player, nameToFind)) {
                    MyWolfs.getInstance().sendConfigMessage(player, "wolf_unloaded_remove", "%name%", nameToFind);
                } else {
                    MyWolfs.getInstance().sendConfigMessage(player, "wolf_not_found");
                }
                return true;
            }

            // Only records the request with its start time. A second remove before confirming
            // replaces the first target.
            pendingDeletions.put(player.getUniqueId(), new WolfDeletionRequest(wolf.getUniqueId(), System.currentTimeMillis()));
            String wolfName = wolf.getPersistentDataContainer().getOrDefault(MyWolfs.KEY_WOLF_NAME, PersistentDataType.STRING, "Wolf");
            MyWolfs.getInstance().sendConfigMessage(player, "confirm_remove", "%name%", wolfName);
            return true;
        }

        // --- 5. COMMAND: CONFIRM ---
        if (subCommand.equals("confirm")) {
            WolfDeletionRequest request = pendingDeletions.get(player.getUniqueId());
            // A request expires after 60,000 ms. Example: remove at time T, confirm at T + 61 s
            // gives 61,000 > 60,000, so it is reported as expired. When there is no request, the
            // remove call does nothing.
            if (request == null || (System.currentTimeMillis() - request.timestamp > 60000)) {
                pendingDeletions.remove(player.getUniqueId());
                MyWolfs.getInstance().sendConfigMessage(player, "confirm_expired");
                return true;
            }
            // The request is used up before the entity lookup, so a confirm that fails because the
            // wolf unloaded cannot be retried.
            pendingDeletions.remove(player.getUniqueId());
            Wolf wolf = (Wolf) Bukkit.getEntity(request.wolfUUID);
            if (wolf == null || !wolf.isValid()) {
                MyWolfs.getInstance().sendConfigMessage(player, "confirm_unloaded");
                return true;
            }
            String name = wolf.getPersistentDataContainer().getOrDefault(MyWolfs.KEY_WOLF_NAME, PersistentDataType.STRING, "Wolf");
            wolf.remove();
            WolfDataManager.deleteWolf(wolf);
            MyWolfs.getInstance().sendConfigMessage(player, "wolf_removed", "%name%", name);
            return true;
        }

        // --- 6. COMMAND: RENAME ---
        if (subCommand.equals("rename")) {
            if (args.length < 2) { MyWolfs.getInstance().sendConfigMessage(player, "usage_rename"); return true; }

            Wolf wolf;
            String newName;

            // Two forms: with one argument the wolf in sight is renamed to it. With two or more,
            // the first is the current name and the second the new one, and anything after that is
            // ignored. Names can therefore never contain spaces.
            if (args.length == 2) {
                wolf = getWolfInSight(player);
                newName = args[1];
            } else {
                wolf = findWolfByName(player, args[1]);
                newName = args[2];
            }

            if (wolf == null) { MyWolfs.getInstance().sendConfigMessage(player, "wolf_not_found"); return true; }

            // The wolf being renamed is excluded, so changing only the letter case of its own name
            // passes. Only loaded wolves in the player's world are checked.
            if (isNameTaken(player, newName, wolf)) {
                MyWolfs.getInstance().sendConfigMessage(player, "name_already_in_use", "%name%", newName);
                return true;
            }

            PersistentDataContainer pdc = wolf.getPersistentDataContainer();
            pdc.set(MyWolfs.KEY_WOLF_NAME, PersistentDataType.STRING, newName);
            // A wolf with no stored level is shown as level 1 in its new custom name.
            int level = pdc.getOrDefault(MyWolfs.KEY_LEVEL, PersistentDataType.INTEGER, 1);
            wolf.setCustomName(newName + " (Lv." + level + ")");
            WolfDataManager.updateWolf(wolf);
            MyWolfs.getInstance().sendConfigMessage(player, "wolf_renamed", "%name%", newName);
            return true;
        }

        // --- 7. COMMAND: MODE ---
        if (subCommand.equals("mode")) {
            if (args.length < 2) { MyWolfs.getInstance().sendConfigMessage(player, "usage_mode"); return true; }

            // The syntax is mode <mode> [name]. Without a name it acts on the owned wolf in sight.
            Wolf wolf = (args.length >= 3) ? findWolfByName(player, args[2]) : getWolfInSight(player);
            if (wolf == null) { MyWolfs.getInstance().sendConfigMessage(player, "wolf_not_found"); return true; }

            String modeArg = args[1].toLowerCase();
            // Checks the current mode first, so asking for the mode the wolf already has only
            // sends a notice and does not call setMode.
            if (modeArg.equals("agg") || modeArg.equals("aggressive")) {
                if (WolfModeManager.getMode(wolf) == WolfModeManager.Mode.AGGRESSIVE) MyWolfs.getInstance().sendConfigMessage(player, "already_aggressive");
                else { WolfModeManager.setMode(wolf, WolfModeManager.Mode.AGGRESSIVE); MyWolfs.getInstance().sendConfigMessage(player, "mode_aggressive"); }
            }
            else if (modeArg.equals("normal")) {
                if (WolfModeManager.getMode(wolf) == WolfModeManager.Mode.NORMAL) MyWolfs.getInstance().sendConfigMessage(player, "already_normal");
                else { WolfModeManager.setMode(wolf, WolfModeManager.Mode.NORMAL); MyWolfs.getInstance().sendConfigMessage(player, "mode_normal"); }
            }
            else MyWolfs.getInstance().sendConfigMessage(player, "invalid_mode");
            return true;
        }

        // --- 8. COMMANDS: RANKS / STATS ---
        if (subCommand.equals("ranks") || subCommand.equals("stats")) {
            // Try to find a live wolf first
            Wolf wolf = findWolf(player, args);
            if (wolf != null) {
                PersistentDataContainer pdc = wolf.getPersistentDataContainer();
                // Missing data defaults to level 1, 0 XP and the name "Wolf".
                int level = pdc.getOrDefault(MyWolfs.KEY_LEVEL, PersistentDataType.INTEGER, 1);
                int xp = pdc.getOrDefault(MyWolfs.KEY_XP, PersistentDataType.INTEGER, 0);
                String name = pdc.getOrDefault(MyWolfs.KEY_WOLF_NAME, PersistentDataType.STRING, "Wolf");

                if (subCommand.equals("stats")) {
                    double currentHp = wolf.getHealth();
                    double maxHp = wolf.getAttribute(Attribute.MAX_HEALTH).getValue();
                    double dmg = wolf.getAttribute(Attribute.ATTACK_DAMAGE).getValue();
                    // Speed is scaled by 100 for display. Example: a movement speed of 0.3 prints
                    // as 30.00.
                    double spd = wolf.getAttribute(Attribute.MOVEMENT_SPEED).getValue() * 100;
                    double arm = wolf.getAttribute(Attribute.ARMOR).getValue();

                    player.sendMessage("§6=== " + name + " (Live) ===");
                    player.sendMessage(String.format("§cHealth: §f%.2f / %.2f", currentHp, maxHp));
                    player.sendMessage(String.format("§4Damage: §f%.2f", dmg));
                    player.sendMessage(String.format("§aSpeed: §f%.2f", spd));
                    player.sendMessage(String.format("§7Armor: §f%.2f", arm));
                } else {
                    // A rank that was never stored shows as "?". The upgrade item defaults to
                    // DIAMOND.
                    String h = pdc.getOrDefault(MyWolfs.KEY_RANK_HEALTH, PersistentDataType.STRING, "?");
                    String d = pdc.getOrDefault(MyWolfs.KEY_RANK_DAMAGE, PersistentDataType.STRING, "?");
                    String s = pdc.getOrDefault(MyWolfs.KEY_RANK_SPEED, PersistentDataType.STRING, "?");
                    String a = pdc.getOrDefault(MyWolfs.KEY_RANK_ARMOR, PersistentDataType.STRING, "?");
                    String requiredItem = pdc.getOrDefault(MyWolfs.KEY_UPGRADE_ITEM, PersistentDataType.STRING, "DIAMOND");
                    displayRanks(player, name, level, xp, h, d, s, a, requiredItem);
                }
                return true;
            }

            // Fallback: If the wolf is NOT in memory, check the DB explicitly (No spawning)
            if (args.length < 2) {
                MyWolfs.getInstance().sendConfigMessage(player, "wolf_not_found");
                return true;
            }

            // Reaching this point with a name means no loaded wolf in the player's world matched
            // it. The database is searched the same way as in call.
            String targetName = args[1];
            String wolfPath = null;
            FileConfiguration db = WolfDataManager.getConfig();
            if (db.getConfigurationSection("wolves") != null) {
                for (String key : db.getConfigurationSection("wolves").getKeys(false)) {
                    String path = "wolves." + key;
                    if (targetName.equalsIgnoreCase(db.getString(path + ".name")) && player.getUniqueId().toString().equals(db.getString(path + ".owner"))) {
                        wolfPath = path;
                        break;
                    }
                }
            }

            if (wolfPath == null) {
                MyWolfs.getInstance().sendConfigMessage(player, "wolf_not_found");
                return true;
            }

            if (subCommand.equals("stats")) {
                // Database stats have no current health, so only the stored value is shown.
                // Defaults are 20, 4, 0.3 (shown as 30.00) and 0.
                player.sendMessage("§6=== " + targetName + " (From DB) ===");
                player.sendMessage(String.format("§cHealth: §f%.2f", db.getDouble(wolfPath + ".stats.health", 20.0)));
                player.sendMessage(String.format("§4Damage: §f%.2f", db.getDouble(wolfPath + ".stats.damage", 4.0)));
                player.sendMessage(String.format("§aSpeed: §f%.2f", db.getDouble(wolfPath + ".stats.speed", 0.3) * 100));
                player.sendMessage(String.format("§7Armor: §f%.2f", db.getDouble(wolfPath + ".stats.armor", 0.0)));
            } else {
                String requiredItem = db.getString(wolfPath + ".upgrade_item", "DIAMOND");
                // Uses the stored name when present, so the header keeps the wolf's own spelling
                // and not the case the player typed.
                displayRanks(player, db.getString(wolfPath + ".name", targetName), db.getInt(wolfPath + ".level", 1), db.getInt(wolfPath + ".xp", 0), db.getString(wolfPath + ".ranks.health", "?"), db.getString(wolfPath + ".ranks.damage", "?"), db.getString(wolfPath + ".ranks.speed", "?"), db.getString(wolfPath + ".ranks.armor", "?"), requiredItem);
            }
            return true;
        }

        // Reached only when no branch above matched the first argument.
        MyWolfs.getInstance().sendConfigMessage(player, "unknown_subcommand");
        return true;
    }

    private void displayRanks(Player player, String name, int level, int xp, String h, String d, String s, String a, String requiredItem) {
        // Calculate next level requirement from Config
        double baseXpRequired = MyWolfs.getInstance().getConfig().getDouble("leveling.base_xp_required", 100.0);
        double exponent = MyWolfs.getInstance().getConfig().getDouble("leveling.exponent", 1.5);
        // XP needed is level raised to the exponent, times the base, then cut to an int. Example:
        // level 4, exponent 1.5, base 100 gives 8 × 100 = 800. At level 1 it is just the base,
        // 100.
        int xpNeeded = (int) (Math.pow(level, exponent) * baseXpRequired);

        player.sendMessage("§6=== " + name + " ===");
        player.sendMessage("§eLevel: §f" + level);

        // Level 0 is the over-limit state. Its XP line is hidden, and the upgrade-item hint below
        // is shown instead.
        if (level > 0) {
            player.sendMessage("§bXP: §f" + xp + " / " + xpNeeded);
        }

        player.sendMessage("§cHealth: §fRank " + h);
        player.sendMessage("§4Damage: §fRank " + d);
        player.sendMessage("§aSpeed: §fRank " + s);
        player.sendMessage("§7Armor: §fRank " + a);

        // The item string comes from stored data with a DIAMOND default. The null and empty checks
        // only matter when the stored value is blank.
        if (level == 0 && requiredItem != null && !requiredItem.isEmpty()) {
            MyWolfs.getInstance().sendConfigMessage(player, "wolf_overlimit_info", "%item%", requiredItem);
        }
    }

    private void performTeleport(Player player, Wolf wolf, String wolfName, long currentTime) {
        // The wolf is made to stand before teleporting, so it arrives able to follow.
        wolf.setSitting(false);
        wolf.teleport(player.getLocation());
        // The cooldown starts only here, after a teleport actually happened, using the time the
        // command was issued.
        callCooldowns.put(player.getUniqueId(), currentTime);

        PersistentDataContainer pdc = wolf.getPersistentDataContainer();
        // Here a missing level counts as 0, unlike the default of 1 elsewhere, so such a wolf gets
        // the over-limit message naming its required item.
        int level = pdc.getOrDefault(MyWolfs.KEY_LEVEL, PersistentDataType.INTEGER, 0);

        if (level == 0) {
            String requiredItem = pdc.getOrDefault(MyWolfs.KEY_UPGRADE_ITEM, PersistentDataType.STRING, "DIAMOND");
            MyWolfs.getInstance().sendConfigMessage(player, "call_success_overlimit", "%name%", wolfName, "%item%", requiredItem);
        } else {
            MyWolfs.getInstance().sendConfigMessage(player, "call_success", "%name%", wolfName);
        }
    }

    private Wolf findWolf(Player player, String[] args) {
        // args[1] is taken as the wolf name. With no second argument, the wolf in sight is used.
        if (args.length > 1) return findWolfByName(player, args[1]);
        else return getWolfInSight(player);
    }

    private Wolf getWolfInSight(Player player) {
        // Paper's getTargetEntity looks up to 5 blocks along the player's line of sight. The wolf
        // must be tamed and owned by this player, or null is returned.
        if (player.getTargetEntity(5) instanceof Wolf wolf) {
            if (wolf.isTamed() && wolf.getOwner().equals(player)) return wolf;
        }
        return null;
    }

    private Wolf findWolfByName(Player player, String name) {
        // Searches only loaded wolves in the player's current world, returning the first owned
        // match. An unnamed wolf counts as "Wolf", so searching for "wolf" returns the first
        // unnamed one found.
        for (Wolf wolf : player.getWorld().getEntitiesByClass(Wolf.class)) {
            if (wolf.isTamed() && player.equals(wolf.getOwner())) {
                String wolfName = wolf.getPersistentDataContainer().getOrDefault(MyWolfs.KEY_WOLF_NAME, PersistentDataType.STRING, "Wolf");
                if (wolfName.equalsIgnoreCase(name)) return wolf;
            }
        }
        return null;
    }

    /**
     * Uses the same scan as findWolfByName, skipping excludeWolf. Database entries for unloaded
     * wolves or wolves in other worlds are not considered, so duplicates with those are not
     * caught.
     */
    private boolean isNameTaken(Player player, String name, Wolf excludeWolf) {
        for (Wolf wolf : player.getWorld().getEntitiesByClass(Wolf.class)) {
            if (wolf.isTamed() && player.equals(wolf.getOwner())) {
                if (wolf.equals(excludeWolf)) continue;
                String wolfName = wolf.getPersistentDataContainer().getOrDefault(MyWolfs.KEY_WOLF_NAME, PersistentDataType.STRING, "Wolf");
                if (wolfName.equalsIgnoreCase(name)) return true;
            }
        }
        return false;
    }
}
