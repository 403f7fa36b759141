/*
 * Enforces duel rules using state held in DuelManager. Non-op duelists can only run the forfeit
 * command. They cannot teleport except by ender pearl or a one-shot pass in allowedTeleports, and
 * players in frozenPlayers cannot move horizontally. A duelist's death or quit ends the session in
 * the opponent's favour. Wolves and owned foxes of duelists take no damage while the session is
 * inactive, and lethal hits are cancelled and reported to DuelManager as defeats. After a duel,
 * postDuelAggroLock stops listed wolves from targeting listed players.
 */
package me.ixnono.myWolfs;

import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.entity.Fox;
import org.bukkit.entity.Player;
import org.bukkit.entity.Wolf;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityTargetLivingEntityEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.potion.PotionEffectType;

public class DuelListener implements Listener {

    @EventHandler
    public void onCommand(PlayerCommandPreprocessEvent event) {
        Player player = event.getPlayer();
        if (player.isOp()) return;
        if (!DuelManager.isInDuel(player)) return;

        // Lowercasing makes the match case-insensitive, and startsWith lets anything after
        // "forfeit" through.
        String command = event.getMessage().toLowerCase();
        if (command.startsWith("/wolfs duel forfeit")) {
            return;
        }

        event.setCancelled(true);
        MyWolfs.getInstance().sendConfigMessage(player, "duel_command_blocked");
    }

    @EventHandler
    public void onTeleport(PlayerTeleportEvent event) {
        Player player = event.getPlayer();

        // The pass is consumed on the first teleport of any cause. It is checked before the duel
        // test, so teleports DuelManager allows go through even mid-duel.
        if (DuelManager.allowedTeleports.contains(player.getUniqueId())) {
            DuelManager.allowedTeleports.remove(player.getUniqueId());
            return;
        }

        if (!DuelManager.isInDuel(player)) return;
        if (event.getCause() == PlayerTeleportEvent.TeleportCause.ENDER_PEARL) return;

        event.setCancelled(true);
        MyWolfs.getInstance().sendConfigMessage(player, "duel_command_blocked");
    }

    @EventHandler
    public void onMove(PlayerMoveEvent event) {
        if (DuelManager.frozenPlayers.contains(event.getPlayer().getUniqueId())) {
            // Only X and Z are compared, so falling, jumping and turning the head still work while
            // horizontal steps are undone.
            if (event.getFrom().getX() != event.getTo().getX() ||
                    event.getFrom().getZ() != event.getTo().getZ()) {
                event.setTo(event.getFrom());
            }
        }
    }

    @EventHandler
    public void onPlayerDeath(PlayerDeathEvent event) {
        Player player = event.getEntity();
        if (!DuelManager.isInDuel(player)) return;

        // Cancelling the death and setting health to 20 keeps the duelist alive, so the loss is
        // settled by endDuel rather than a real death.
        event.setCancelled(true);
        player.setHealth(20.0);

        DuelManager.DuelSession session = DuelManager.getSession(player);
        if (session != null) {
            // The opponent is whichever session UUID is not the dead player. Bukkit.getPlayer
            // gives null if that player is offline, and the null is passed to endDuel as is.
            Player opponent = Bukkit.getPlayer(session.player1.equals(player.getUniqueId()) ? session.player2 : session.player1);
            DuelManager.endDuel(session, opponent, "duel_ended_winner");
        }
    }

    @EventHandler
    public void onPetDamage(EntityDamageEvent event) {
        if (event.getEntity() instanceof Wolf wolf) {
            if (!(wolf.getOwner() instanceof Player owner)) return;

            if (!DuelManager.isInDuel(owner)) return;

            DuelManager.DuelSession session = DuelManager.getSession(owner);
            if (session == null) return;

            // While isActive is false, duelists' wolves take no damage at all.
            if (!session.isActive) {
                event.setCancelled(true);
                return;
            }

            // The test uses final damage after reductions. A wolf at 4 health taking 5 ends at -1,
            // which is ≤ 0, so the hit is cancelled and the wolf is marked defeated instead of
            // dying.
            if (wolf.getHealth() - event.getFinalDamage() <= 0) {
                event.setCancelled(true);
                DuelManager.defeatWolf(wolf, session);
            }

        } else if (event.getEntity() instanceof Fox fox) {
            // Fox ownership comes from the UUID string in persistent data. A fox whose owner is
            // offline is ignored.
            String ownerUUID = fox.getPersistentDataContainer().get(MyWolfs.KEY_FOX_OWNER, PersistentDataType.STRING);
            if (ownerUUID == null) return;

            Player owner = Bukkit.getPlayer(UUID.fromString(ownerUUID));
            if (owner == null) return;
            if (!DuelManager.isInDuel(owner)) return;

            DuelManager.DuelSession session = DuelManager.getSession(owner);
            if (session == null) return;

            if (!session.isActive) {
                event.setCancelled(true);
                return;
            }

            if (fox.getHealth() - event.getFinalDamage() <= 0) {
                event.setCancelled(true);
                DuelManager.defeatSupport(fox, session);
            }
        }
    }

    /**
     * At HIGHEST priority with ignoreCancelled, this runs after lower-priority handlers and is
     * skipped for targeting that was already cancelled.
     */
    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onWolfTarget(EntityTargetLivingEntityEvent event) {
        if (DuelManager.postDuelAggroLock.isEmpty()) return;
        if (!(event.getEntity() instanceof Wolf wolf)) return;

        if (!(event.getTarget() instanceof Player targetPlayer)) return;

        if (!(wolf.getOwner() instanceof Player owner)) return;
        // Locks only apply once the owner's duel is over, and a wolf targeting its own owner is
        // never blocked here.
        if (DuelManager.isInDuel(owner)) return;
        if (targetPlayer.equals(owner)) return;

        // postDuelAggroLock maps a wolf UUID to the set of player UUIDs it may not target.
        Set<UUID> locked = DuelManager.postDuelAggroLock.get(wolf.getUniqueId());
        if (locked == null) return;

        if (locked.contains(targetPlayer.getUniqueId())) {
            event.setCancelled(true);
            // Clearing the target and anger as well as cancelling makes the wolf drop any pursuit
            // it already had.
            wolf.setTarget(null);
            wolf.setAngry(false);
        }
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        Player player = event.getPlayer();
        if (!DuelManager.isInDuel(player)) return;

        DuelManager.DuelSession session = DuelManager.getSession(player);
        if (session != null) {
            // A disconnecting duelist loses. The opponent is found the same way as on death, and
            // may be null if offline.
            Player opponent = Bukkit.getPlayer(session.player1.equals(player.getUniqueId()) ? session.player2 : session.player1);
            DuelManager.endDuel(session, opponent, "duel_ended_disconnect");
            // The server keeps the leaver's state for their next join, and endDuel's last task
            // only reaches players who are online, so the freeze, levitation and invulnerability
            // end here.
            player.setInvulnerable(false);
            player.removePotionEffect(PotionEffectType.LEVITATION);
            player.setWalkSpeed(0.2f);
            player.setFlySpeed(0.1f);
        }
    }
}
