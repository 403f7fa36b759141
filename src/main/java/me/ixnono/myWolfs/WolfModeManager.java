/*
 * Tracks a NORMAL or AGGRESSIVE mode for each wolf in memory and runs a once-per-second timer that
 * keeps aggressive wolves hunting hostile mobs. setMode records the mode and resets the wolf's
 * activity time. The timer drops wolves that are gone or sitting, skips wolves whose owner is
 * duelling, and returns an aggressive wolf to NORMAL after two minutes without a target. Nothing
 * here is saved, so modes are lost when the plugin restarts.
 */
package me.ixnono.myWolfs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.entity.Creeper;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Monster;
import org.bukkit.entity.Player;
import org.bukkit.entity.Wolf;
import org.bukkit.scheduler.BukkitRunnable;

public class WolfModeManager {

    public enum Mode {
        NORMAL,
        AGGRESSIVE
    }

    /**
     * Keyed by wolf UUID; a wolf with no entry reads as NORMAL.
     */
    private static final HashMap<UUID, Mode> wolfModes = new HashMap<>();

    /**
     * The last time, in milliseconds, the wolf had or was given a target; setMode also resets it.
     */
    private static final HashMap<UUID, Long> lastTargetTime = new HashMap<>();

    public static void setMode(Wolf wolf, Mode mode) {
        wolfModes.put(wolf.getUniqueId(), mode);
        lastTargetTime.put(wolf.getUniqueId(), System.currentTimeMillis());
    }

    public static Mode getMode(Wolf wolf) {
        return wolfModes.getOrDefault(wolf.getUniqueId(), Mode.NORMAL);
    }

    /**
     * Each call schedules another timer, so this must be called only once. The timer runs on the
     * main thread every 20 ticks, starting at once.
     */
    public static void startTask(MyWolfs plugin) {
        new BukkitRunnable() {
            @Override
            public void run() {
                long currentTime = System.currentTimeMillis();
                // Aggressive mode ends after this long without a target
                long timeoutMillis = 120 * 1000;

                // Iterates over a copy of the keys so entries can be removed inside the loop.
                for (UUID uuid : new ArrayList<>(wolfModes.keySet())) {
                    Wolf wolf = (Wolf) Bukkit.getEntity(uuid);

                    if (wolf == null || !wolf.isValid() || wolf.isSitting()) {
                        wolfModes.remove(uuid);
                        lastTargetTime.remove(uuid);
                        continue;
                    }

                    // A duelling owner's wolf is skipped without refreshing its time, so the duel
                    // counts toward the timeout. After a three-minute duel with no recorded
                    // target, the wolf turns NORMAL on the next run.
                    if (wolf.getOwner() instanceof Player owner && DuelManager.isInDuel(owner)) continue;

                    if (getMode(wolf) == Mode.AGGRESSIVE) {

                        long lastHit = lastTargetTime.getOrDefault(uuid, currentTime);

                        if (currentTime - lastHit > timeoutMillis) {
                            // Switching to NORMAL keeps the entry in the map; it is removed only
                            // once the wolf is gone or sits.
                            setMode(wolf, Mode.NORMAL);

                            if (wolf.getOwner() instanceof Player owner && owner.isOnline()) {
                                MyWolfs.getInstance().sendConfigMessage(owner, "wolf_bored");
                            }
                            continue;
                        }

                        if (wolf.getTarget() != null && wolf.getTarget().isValid()) {
                            lastTargetTime.put(uuid, currentTime);
                        } else {
                            LivingEntity target = findNearestTarget(wolf);
                            if (target != null) {
                                wolf.setTarget(target);
                                lastTargetTime.put(uuid, currentTime);
                            }
                        }
                    }
                }
            }
        }.runTaskTimer(plugin, 0L, 20L);
    }

    /**
     * Returns the first Monster that is not a Creeper within a 10-block box, in the order
     * getNearbyEntities lists them, so it is not necessarily the closest. Returns null if there is
     * none.
     */
    private static LivingEntity findNearestTarget(Wolf wolf) {
        for (Entity e : wolf.getNearbyEntities(10, 10, 10)) {
            if (e instanceof Monster monster && !(e instanceof Creeper)) {
                return monster;
            }
        }
        return null;
    }
}
