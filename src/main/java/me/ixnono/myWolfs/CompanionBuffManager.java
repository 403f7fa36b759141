/*
 * Every 200 ticks, each online player is checked for a fox within 16 blocks whose persistent data
 * names that player's UUID as owner. If one is found, that fox and every wolf the player owns
 * within 24 blocks get Regeneration I. Without such a fox, none of the player's wolves are buffed.
 * The task starts at once and keeps running for the life of the plugin's scheduler.
 */
package me.ixnono.myWolfs;

import org.bukkit.Bukkit;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Fox;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Wolf;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitRunnable;

public class CompanionBuffManager {

    public static void startAllTasks(MyWolfs plugin) {
        startFoxBuffTask(plugin);
    }

    private static void startFoxBuffTask(MyWolfs plugin) {
        new BukkitRunnable() {
            @Override
            public void run() {
                for (Player player : Bukkit.getOnlinePlayers()) {
                    applyFoxBuff(player);
                }
            }
        }.runTaskTimer(plugin, 0L, 200L);
    }

    private static void applyFoxBuff(Player player) {
        Fox ownedFox = null;
        String playerUUID = player.getUniqueId().toString();

        // Only the first matching fox counts, because the break stops the scan as soon as one is
        // found.
        for (Entity entity : player.getNearbyEntities(16, 16, 16)) {
            if (entity instanceof Fox fox) {
                String foxOwner = fox.getPersistentDataContainer().get(MyWolfs.KEY_FOX_OWNER, PersistentDataType.STRING);

                if (playerUUID.equals(foxOwner)) {
                    ownedFox = fox;
                    break;
                }
            }
        }

        // The fox and the wolves within 24 blocks are buffed only when a fox was found.
        if (ownedFox != null) {
            applyRegenEffect(ownedFox);
            for (Entity entity : player.getNearbyEntities(24, 24, 24)) {
                if (entity instanceof Wolf wolf && player.equals(wolf.getOwner())) {
                    applyRegenEffect(wolf);
                }
            }
        }
    }

    private static void applyRegenEffect(LivingEntity entity) {
        // The effect lasts 120 ticks at amplifier 0 (level I), is not ambient and shows particles.
        // With the 200-tick period it runs out 80 ticks before the next pass.
        entity.addPotionEffect(new PotionEffect(PotionEffectType.REGENERATION, 120, 0, false, true));
    }
}
