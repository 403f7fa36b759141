/*
 * Shows a temporary sidebar leaderboard of the top three wolves by level, by damage and by kills,
 * built from lists cached from WolfDataManager.getTopWolves. updateCache refreshes those lists and
 * redraws the board for every player who currently has it open. showScoreboard adds a player to
 * that set and restores the main scoreboard twenty seconds later.
 */
package me.ixnono.myWolfs;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.kyori.adventure.text.minimessage.MiniMessage;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitTask;
import org.bukkit.scoreboard.Criteria;
import org.bukkit.scoreboard.DisplaySlot;
import org.bukkit.scoreboard.Objective;
import org.bukkit.scoreboard.Scoreboard;

public class ScoreboardManager {

    private static WolfDataManager.TopList topLevel;
    private static WolfDataManager.TopList topDamage;
    private static WolfDataManager.TopList topKills;

    /**
     * UUIDs of players currently viewing the board; updateCache redraws the board only for these
     * players.
     */
    private static final Set<UUID> activePlayers = new HashSet<>();
    /**
     * Each viewer's pending reset; showing the board again cancels it, so the new view lasts its
     * full twenty seconds.
     */
    private static final Map<UUID, BukkitTask> resetTasks = new HashMap<>();

    public static void updateCache() {
        topLevel = WolfDataManager.getTopWolves("level");
        topDamage = WolfDataManager.getTopWolves("damage");
        topKills = WolfDataManager.getTopWolves("kills");

        for (UUID uuid : activePlayers) {
            Player p = Bukkit.getPlayer(uuid);
            if (p != null && p.isOnline()) {
                applyScoreboard(p);
            }
        }
    }

    public static void showScoreboard(Player player) {
        activePlayers.add(player.getUniqueId());
        applyScoreboard(player);
        MyWolfs.getInstance().sendConfigMessage(player, "scoreboard_shown");
        // 20 * 20 ticks is 400 ticks, or twenty seconds; the board is reset only if the player is
        // still in the set at that moment.
        BukkitTask previous = resetTasks.put(player.getUniqueId(), new BukkitRunnable() {
            @Override
            public void run() {
                if (activePlayers.contains(player.getUniqueId())) {
                    activePlayers.remove(player.getUniqueId());
                    player.setScoreboard(Bukkit.getScoreboardManager().getMainScoreboard());
                }
            }
        }.runTaskLater(MyWolfs.getInstance(), 20 * 20));
        if (previous != null) previous.cancel();
    }

    public static void applyScoreboard(Player player) {
        // Nothing is drawn until updateCache has run at least once.
        if (topLevel == null) return;

        // A fresh scoreboard is built on every call, so each viewer gets a separate board rebuilt
        // from scratch.
        Scoreboard board = Bukkit.getScoreboardManager().getNewScoreboard();
        Objective obj = board.registerNewObjective("mywolfs_top", Criteria.DUMMY, MiniMessage.miniMessage().deserialize("<gold><bold>SERVER'S BEST WOLVES"));
        obj.setDisplaySlot(DisplaySlot.SIDEBAR);

        int interval = MyWolfs.getInstance().getConfig().getInt("settings.autosave_interval_minutes", 5);

        // Sidebar lines are ordered by score, highest on top: 14 header, 13 to 11 level rows, 10
        // separator, 9 header, 8 to 6 damage rows, 5 separator, 4 header, 3 to 1 kill rows, 0
        // footer.
        obj.getScore("§e§lMaster Wolf (Level)").setScore(14);
        addTop3ToScore(obj, topLevel, 13, "§e");

        obj.getScore("§7--------------------").setScore(10);
        obj.getScore("§c§lStrongest Wolf (Dmg)").setScore(9);
        addTop3ToScore(obj, topDamage, 8, "§c");

        // Trailing reset code keeps this separator a distinct scoreboard entry
        obj.getScore("§7--------------------§r").setScore(5);
        obj.getScore("§4§lKiller Wolf (Kills)").setScore(4);
        addTop3ToScore(obj, topKills, 3, "§4");

        obj.getScore("§8Updates every " + interval + "m").setScore(0);

        player.setScoreboard(board);
    }

    /**
     * Always writes exactly three rows counting down from startScore, padding with placeholder
     * rows when the list is shorter; for example, startScore 8 fills scores 8, 7 and 6.
     */
    private static void addTop3ToScore(Objective obj, WolfDataManager.TopList list, int startScore, String color) {
        int score = startScore;
        for (int i = 0; i < 3; i++) {
            String text;
            if (i < list.wolves.size()) {
                WolfDataManager.TopWolf tw = list.wolves.get(i);
                // Score entries are keyed by their text, so the rank number and the category color
                // keep rows distinct even when wolves share a name, owner and value.
                text = "§f" + (i + 1) + ". " + color + tw.name + " §7(" + tw.owner + ") §f" + tw.value;
            } else {
                // Category color keeps empty rows distinct between categories
                text = "§f" + (i + 1) + ". " + color + "§7None";
            }
            obj.getScore(text).setScore(score);
            score--;
        }
    }
}
