/*
 * Runs a two-player pet duel from start to cleanup. startDuel records a DuelSession in the static
 * maps, freezes both players, picks each side's nearby wolves and owner-tagged foxes and colours
 * them by side. A countdown task then unfreezes the players and sets isFighting, which a
 * once-per-second combat task waits for before it assigns wolf targets. Surplus or defeated pets
 * become ghosts: healed, hidden and parked high above the arena. endDuel clears glow and targets
 * and levitates both players; 80 ticks later it sends them back, restores every pet and puts
 * wolves under a post-duel aggro lock that a periodic task prunes.
 */
package me.ixnono.myWolfs;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.Chunk;
import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.attribute.Attribute;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Fox;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Mob;
import org.bukkit.entity.Player;
import org.bukkit.entity.Wolf;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scoreboard.Scoreboard;
import org.bukkit.scoreboard.Team;

/**
 * Manages the lifecycle, rules, and teleportation of PvP duels.
 * It handles pet targeting, entering/exiting the duel,
 * and applying post-duel aggro locks to prevent pets from fighting opponents outside of duels.
 */
public class DuelManager {

    /**
     * Receives a player's UUID just before endDuel teleports that player home; this class only
     * adds to the set and never removes from it.
     */
    public static final Set<UUID> allowedTeleports = new HashSet<>();

    /**
     * Holds the state of one duel, shared by the countdown, combat, particle and end tasks, which
     * all check isActive before acting.
     */
    public static class DuelSession {
        public final UUID player1;
        public final UUID player2;
        /**
         * Captured when the session is built, before any movement, and used by endDuel as each
         * player's return point.
         */
        public final Location player1Loc;
        public final Location player2Loc;

        public final List<UUID> player1Wolves = new ArrayList<>();
        public final List<UUID> player2Wolves = new ArrayList<>();
        public final List<UUID> player1Supports = new ArrayList<>();
        public final List<UUID> player2Supports = new ArrayList<>();

        /**
         * Pets taken out of the fight: wolves beyond the per-player cap at start, plus wolves and
         * foxes defeated mid-fight. A defeated wolf also stays in its side list, so the combat
         * task has to skip ghosts explicitly.
         */
        public final List<UUID> ghostWolves = new ArrayList<>();
        public final List<UUID> ghostSupports = new ArrayList<>();

        /**
         * Health at selection time, keyed by pet UUID, for fighters and surplus ghosts alike;
         * restorePets writes it back so damage taken in the duel does not persist.
         */
        public final Map<UUID, Double> savedHealth = new HashMap<>();

        /**
         * isActive is true from startDuel until endDuel; isFighting becomes true only when the
         * countdown reaches zero.
         */
        public boolean isActive = false;
        public boolean isFighting = false;

        public DuelSession(Player p1, Player p2) {
            this.player1 = p1.getUniqueId();
            this.player2 = p2.getUniqueId();
            this.player1Loc = p1.getLocation();
            this.player2Loc = p2.getLocation();
        }
    }

    /**
     * activeSessions is keyed only by the first player's UUID, while playerInDuel maps both
     * players to the same session, so lookups by either duellist go through playerInDuel.
     */
    private static final Map<UUID, DuelSession> activeSessions = new HashMap<>();
    private static final Map<UUID, DuelSession> playerInDuel = new HashMap<>();
    /**
     * Players stay in frozenPlayers through the countdown, and again from endDuel's final task,
     * which removes them 140 ticks after the duel ends.
     */
    public static final Set<UUID> frozenPlayers = new HashSet<>();

    /**
     * Maps a wolf UUID to the two players of the duel it just fought; filled by restorePets and
     * emptied by clearAggroLock or the periodic cleanup task.
     */
    public static final Map<UUID, Set<UUID>> postDuelAggroLock = new HashMap<>();

    /**
     * Each prefix is followed by the first 8 characters of player1's UUID string; for a UUID
     * starting "1234abcd-" the red team is "duel_glow_p1_1234abcd".
     */
    private static final String TEAM_P1 = "duel_glow_p1_";
    private static final String TEAM_P2 = "duel_glow_p2_";

    public static boolean isInDuel(Player player) {
        return playerInDuel.containsKey(player.getUniqueId());
    }

    public static DuelSession getSession(Player player) {
        return playerInDuel.get(player.getUniqueId());
    }

    public static void clearAggroLock(UUID wolfUUID) {
        postDuelAggroLock.remove(wolfUUID);
    }

    /**
     * A team left over under the same name is unregistered first, because registerNewTeam rejects
     * a name that already exists. The team colour sets the colour of the glowing outline: red for
     * player1's side, blue for player2's.
     */
    private static void createGlowTeams(DuelSession session) {
        Scoreboard board = Bukkit.getScoreboardManager().getMainScoreboard();
        String suffix = session.player1.toString().substring(0, 8);

        Team t1 = board.getTeam(TEAM_P1 + suffix);
        if (t1 != null) t1.unregister();
        t1 = board.registerNewTeam(TEAM_P1 + suffix);
        t1.color(NamedTextColor.RED);

        Team t2 = board.getTeam(TEAM_P2 + suffix);
        if (t2 != null) t2.unregister();
        t2 = board.registerNewTeam(TEAM_P2 + suffix);
        t2.color(NamedTextColor.BLUE);

        assignGlow(t1, session.player1Wolves);
        assignGlow(t1, session.player1Supports);

        assignGlow(t2, session.player2Wolves);
        assignGlow(t2, session.player2Supports);
    }

    /**
     * Team entries for non-player entities are their UUID strings; pets that are unloaded or
     * invalid are skipped and get no glow.
     */
    private static void assignGlow(Team team, List<UUID> entities) {
        for (UUID uuid : entities) {
            if (Bukkit.getEntity(uuid) instanceof LivingEntity living && living.isValid()) {
                team.addEntry(living.getUniqueId().toString());
                living.setGlowing(true);
            }
        }
    }

    /**
     * Unregistering the teams drops their entries; glowing is then switched off on every pet in
     * all six lists, ghosts included, as long as the entity can still be found.
     */
    private static void cleanupGlowTeams(DuelSession session) {
        Scoreboard board = Bukkit.getScoreboardManager().getMainScoreboard();
        String suffix = session.player1.toString().substring(0, 8);

        Team t1 = board.getTeam(TEAM_P1 + suffix);
        if (t1 != null) t1.unregister();

        Team t2 = board.getTeam(TEAM_P2 + suffix);
        if (t2 != null) t2.unregister();

        Set<UUID> all = new HashSet<>();
        all.addAll(session.player1Wolves);
        all.addAll(session.player2Wolves);
        all.addAll(session.ghostWolves);
        all.addAll(session.player1Supports);
        all.addAll(session.player2Supports);
        all.addAll(session.ghostSupports);

        for (UUID uuid : all) {
            if (Bukkit.getEntity(uuid) instanceof LivingEntity living) {
                living.setGlowing(false);
            }
        }
    }

    /**
     * The session goes into the maps first, so isInDuel is already true while pets are selected.
     * Players are frozen before the countdown starts, and the combat task is started last; it
     * stays idle until the countdown sets isFighting.
     */
    public static void startDuel(Player p1, Player p2) {
        DuelSession session = new DuelSession(p1, p2);
        session.isActive = true;
        activeSessions.put(p1.getUniqueId(), session);
        playerInDuel.put(p1.getUniqueId(), session);
        playerInDuel.put(p2.getUniqueId(), session);

        frozenPlayers.add(p1.getUniqueId());
        p1.setWalkSpeed(0);
        p1.setFlySpeed(0);
        frozenPlayers.add(p2.getUniqueId());
        p2.setWalkSpeed(0);
        p2.setFlySpeed(0);

        // Cap on fighting wolves per player, 3 when the config key is missing; supports have no
        // cap.
        int maxWolves = MyWolfs.getInstance().getConfig().getInt("settings.max_duel_wolves", 3);

        // Each player's wolves are chosen before their foxes, player1 before player2; the
        // selection also fills savedHealth.
        selectWolves(p1, maxWolves, session, session.player1Wolves);
        selectSupports(p1, session, session.player1Supports);

        selectWolves(p2, maxWolves, session, session.player2Wolves);
        selectSupports(p2, session, session.player2Supports);

        createGlowTeams(session);

        int prepTime = MyWolfs.getInstance().getConfig().getInt("settings.duel_preparation_seconds", 5);
        startCountdown(session, prepTime);

        // Only wolves in the fighting lists are set to AGGRESSIVE; surplus wolves were already
        // sent to limbo by selectWolves.
        for (UUID uuid : session.player1Wolves) {
            Wolf w = (Wolf) Bukkit.getEntity(uuid);
            if (w != null) WolfModeManager.setMode(w, WolfModeManager.Mode.AGGRESSIVE);
        }
        for (UUID uuid : session.player2Wolves) {
            Wolf w = (Wolf) Bukkit.getEntity(uuid);
            if (w != null) WolfModeManager.setMode(w, WolfModeManager.Mode.AGGRESSIVE);
        }

        startCombatTask(session);
    }

    /**
     * Collects every fox in the player's world whose KEY_FOX_OWNER string equals the player's UUID
     * string and that is within the search radius. The radius is compared squared: a radius of 30
     * admits foxes with distanceSquared up to 900.
     */
    private static void selectSupports(Player player, DuelSession session, List<UUID> targetList) {
        double searchRadius = MyWolfs.getInstance().getConfig().getInt("settings.duel_wolf_search_radius", 30);
        double radiusSquared = searchRadius * searchRadius;

        for (Fox fox : player.getWorld().getEntitiesByClass(Fox.class)) {
            String ownerUUID = fox.getPersistentDataContainer().get(MyWolfs.KEY_FOX_OWNER, PersistentDataType.STRING);
            if (player.getUniqueId().toString().equals(ownerUUID) && fox.getLocation().distanceSquared(player.getLocation()) <= radiusSquared) {
                targetList.add(fox.getUniqueId());
                session.savedHealth.put(fox.getUniqueId(), fox.getHealth());
            }
        }
    }

    /**
     * Runs every 20 ticks starting at once. It returns early during the countdown and cancels
     * itself when the session ends or either player is offline. A wolf is only retargeted when it
     * has no valid target, so an ongoing fight is not interrupted.
     */
    public static void startCombatTask(DuelSession session) {
        new BukkitRunnable() {
            @Override
            public void run() {
                if (!session.isActive) { cancel(); return; }
                // Keep waiting while the countdown is still running
                if (!session.isFighting) return;
                Player p1 = Bukkit.getPlayer(session.player1);
                Player p2 = Bukkit.getPlayer(session.player2);
                if (p1 == null || p2 == null) { cancel(); return; }

                for (UUID wolfId : session.player1Wolves) {
                    if (session.ghostWolves.contains(wolfId)) continue;
                    Wolf wolf = (Wolf) Bukkit.getEntity(wolfId);
                    if (wolf == null || !wolf.isValid() || wolf.getHealth() <= 0) continue;
                    if (wolf.getTarget() == null || !wolf.getTarget().isValid()) {
                        // Player1's wolves hunt player2's side: player2, player2's wolves and
                        // player2's supports.
                        LivingEntity target = findNearestEnemy(wolf, p2, session.player2Supports);
                        if (target != null) wolf.setTarget(target);
                    }
                }

                for (UUID wolfId : session.player2Wolves) {
                    if (session.ghostWolves.contains(wolfId)) continue;
                    Wolf wolf = (Wolf) Bukkit.getEntity(wolfId);
                    if (wolf == null || !wolf.isValid() || wolf.getHealth() <= 0) continue;
                    if (wolf.getTarget() == null || !wolf.getTarget().isValid()) {
                        LivingEntity target = findNearestEnemy(wolf, p1, session.player1Supports);
                        if (target != null) wolf.setTarget(target);
                    }
                }
            }
        }.runTaskTimer(MyWolfs.getInstance(), 0L, 20L);
    }

    /**
     * Picks the closest candidate by squared distance. The enemy player is taken first because any
     * distance beats Double.MAX_VALUE, so the player is the fallback target and also wins ties,
     * since later candidates must be strictly closer. Any wolf in that world owned by the enemy
     * counts, not only those in the session lists.
     */
    private static LivingEntity findNearestEnemy(Wolf wolf, Player enemyPlayer, List<UUID> enemySupports) {
        LivingEntity nearest = null;
        double closestDist = Double.MAX_VALUE;

        double distToPlayer = wolf.getLocation().distanceSquared(enemyPlayer.getLocation());
        if (distToPlayer < closestDist) { closestDist = distToPlayer; nearest = enemyPlayer; }

        for (Wolf w : enemyPlayer.getWorld().getEntitiesByClass(Wolf.class)) {
            if (enemyPlayer.equals(w.getOwner())) {
                double distToWolf = wolf.getLocation().distanceSquared(w.getLocation());
                if (distToWolf < closestDist) { closestDist = distToWolf; nearest = w; }
            }
        }

        // Supports are read from the session list, so foxes removed by defeatSupport are no longer
        // targeted.
        for (UUID supportId : enemySupports) {
            Entity entity = Bukkit.getEntity(supportId);
            if (entity instanceof LivingEntity support && entity.isValid()) {
                double distToSupport = wolf.getLocation().distanceSquared(support.getLocation());
                if (distToSupport < closestDist) { closestDist = distToSupport; nearest = support; }
            }
        }
        return nearest;
    }

    /**
     * Defeat here means the wolf is taken out of play rather than killed: it is marked as a ghost,
     * healed to max health and parked in limbo. It stays in its side list, and the ghost check
     * makes the combat task skip it.
     */
    public static void defeatWolf(Wolf wolf, DuelSession session) {
        wolf.getWorld().spawnParticle(Particle.EXPLOSION, wolf.getLocation(), 10);
        wolf.getWorld().spawnParticle(Particle.HEART, wolf.getLocation(), 5);
        session.ghostWolves.add(wolf.getUniqueId());
        wolf.setHealth(wolf.getAttribute(Attribute.MAX_HEALTH).getValue());
        sendToLimbo(wolf);

        if (wolf.getOwner() instanceof Player owner) {
            // Falls back to "Wolf" when the wolf has no custom name; the name fills %name% in the
            // duel_wolf_defeated message sent to its owner.
            String wolfName = "Wolf";
            if (wolf.customName() != null) wolfName = PlainTextComponentSerializer.plainText().serialize(wolf.customName());
            MyWolfs.getInstance().sendConfigMessage(owner, "duel_wolf_defeated", "%name%", wolfName);
        }
    }

    /**
     * Removes the fox from both support lists, since only one of them holds it, so
     * findNearestEnemy stops offering it as a target; then it is healed, marked as a ghost and
     * parked like a defeated wolf.
     */
    public static void defeatSupport(Fox fox, DuelSession session) {
        fox.getWorld().spawnParticle(Particle.EXPLOSION, fox.getLocation(), 10);
        fox.getWorld().spawnParticle(Particle.HEART, fox.getLocation(), 5);
        session.player1Supports.remove(fox.getUniqueId());
        session.player2Supports.remove(fox.getUniqueId());
        session.ghostSupports.add(fox.getUniqueId());
        fox.setHealth(fox.getAttribute(Attribute.MAX_HEALTH).getValue());
        sendToLimbo(fox);

        // The owner comes from the fox's stored UUID string; no message is sent when the tag is
        // missing or that player is offline.
        String ownerUUID = fox.getPersistentDataContainer().get(MyWolfs.KEY_FOX_OWNER, PersistentDataType.STRING);
        if (ownerUUID != null) {
            Player owner = Bukkit.getPlayer(UUID.fromString(ownerUUID));
            if (owner != null) MyWolfs.getInstance().sendConfigMessage(owner, "duel_support_defeated");
        }
    }

    /**
     * Finds the player's wolves within the search radius and sorts them nearest first. The nearest
     * maxWolves fight and the rest become ghosts at once. With 5 wolves and a cap of 3, indices 0
     * to 2 fight and 3 to 4 go to limbo; a cap of 0 sends them all. Every found wolf gets a
     * savedHealth entry.
     */
    private static void selectWolves(Player player, int maxWolves, DuelSession session, List<UUID> targetList) {
        List<Wolf> wolves = new ArrayList<>();
        double searchRadius = MyWolfs.getInstance().getConfig().getInt("settings.duel_wolf_search_radius", 30);
        double radiusSquared = searchRadius * searchRadius;

        for (Wolf wolf : player.getWorld().getEntitiesByClass(Wolf.class)) {
            if (player.equals(wolf.getOwner()) && wolf.getLocation().distanceSquared(player.getLocation()) <= radiusSquared) {
                wolves.add(wolf);
            }
        }

        wolves.sort(Comparator.comparingDouble(w -> w.getLocation().distanceSquared(player.getLocation())));

        for (int i = 0; i < wolves.size(); i++) {
            Wolf wolf = wolves.get(i);
            session.savedHealth.put(wolf.getUniqueId(), wolf.getHealth());
            if (i < maxWolves) targetList.add(wolf.getUniqueId());
            else { session.ghostWolves.add(wolf.getUniqueId()); sendToLimbo(wolf); }
        }
    }

    /**
     * Turns gravity off so the pet hangs in place, sits it, moves it to y=250 above its own x and
     * z, and hides it with an infinite invisibility effect that shows no particles. The chunk
     * ticket keeps that chunk loaded, so Bukkit.getEntity can still find the pet when restorePets
     * runs.
     */
    private static void sendToLimbo(LivingEntity entity) {
        entity.setGravity(false);
        if (entity instanceof Wolf w) w.setSitting(true);
        if (entity instanceof Fox f) f.setSitting(true);
        Location loc = new Location(entity.getWorld(), entity.getX(), 250, entity.getZ());
        entity.teleport(loc);
        entity.addPotionEffect(new PotionEffect(PotionEffectType.INVISIBILITY, Integer.MAX_VALUE, 0, false, false));

        Chunk chunk = loc.getChunk();
        chunk.addPluginChunkTicket(MyWolfs.getInstance());
    }

    /**
     * The first run is on the next tick and shows the full count, after which timeLeft drops by
     * one each second. With 5, players see 5, 4, 3, 2, 1 and get "go" on the sixth run, about 100
     * ticks in; with 0 they get "go" on the first run. 0.2 and 0.1 are Bukkit's default walk and
     * fly speeds.
     */
    private static void startCountdown(DuelSession session, int seconds) {
        new BukkitRunnable() {
            int timeLeft = seconds;
            @Override
            public void run() {
                Player p1 = Bukkit.getPlayer(session.player1);
                Player p2 = Bukkit.getPlayer(session.player2);
                if (p1 == null || p2 == null || !session.isActive) { cancel(); return; }

                if (timeLeft <= 0) {
                    frozenPlayers.remove(p1.getUniqueId());
                    p1.setWalkSpeed(0.2f);
                    p1.setFlySpeed(0.1f);
                    frozenPlayers.remove(p2.getUniqueId());
                    p2.setWalkSpeed(0.2f);
                    p2.setFlySpeed(0.1f);

                    session.isFighting = true;
                    MyWolfs.getInstance().sendConfigMessage(p1, "duel_go");
                    MyWolfs.getInstance().sendConfigMessage(p2, "duel_go");
                    cancel();
                } else {
                    MyWolfs.getInstance().sendConfigMessage(p1, "duel_countdown", "%time%", String.valueOf(timeLeft));
                    MyWolfs.getInstance().sendConfigMessage(p2, "duel_countdown", "%time%", String.valueOf(timeLeft));
                    timeLeft--;
                }
            }
        }.runTaskTimer(MyWolfs.getInstance(), 0L, 20L);
    }

    /**
     * A null or already ended session returns at once, so repeated calls do nothing.
     * extraReplacements are further placeholder and value pairs, added after the winner and loser
     * pairs for the winner's message.
     */
    public static void endDuel(DuelSession session, Player winner, String endReason, String... extraReplacements) {
        if (session == null || !session.isActive) return;
        session.isActive = false;

        cleanupGlowTeams(session);
        clearWolfTargets(session);

        Player p1 = Bukkit.getPlayer(session.player1);
        Player p2 = Bukkit.getPlayer(session.player2);

        // Both players are made invulnerable for the whole wind-down, which lasts until the inner
        // task 140 ticks later.
        if (p1 != null && p1.isOnline()) p1.setInvulnerable(true);
        if (p2 != null && p2.isOnline()) p2.setInvulnerable(true);

        if (p1 != null && p1.isOnline()) {
            p1.addPotionEffect(new PotionEffect(PotionEffectType.LEVITATION, 100, 0, false, false));
        }
        if (p2 != null && p2.isOnline()) {
            p2.addPotionEffect(new PotionEffect(PotionEffectType.LEVITATION, 100, 0, false, false));
        }

        // Whenever winner is null or is not player1, player1 counts as the loser; a null winner
        // therefore marks player1 as the loser.
        Player loser = (winner != null && winner.equals(p1)) ? p2 : p1;

        if (loser != null && loser.isOnline()) {
            Particle.DustOptions bloodDust = new Particle.DustOptions(Color.RED, 1.5f);

            // Spawns red dust at chest height every 10 ticks. Runs at ticks 0, 10 up to 70 give 8
            // bursts, and it stops at 80, when the delayed return below fires.
            new BukkitRunnable() {
                int ticks = 0;
                @Override
                public void run() {
                    if (ticks >= 80 || loser == null || !loser.isOnline()) {
                        cancel();
                        return;
                    }

                    loser.getWorld().spawnParticle(
                            Particle.DUST,
                            loser.getLocation().add(0, 1, 0),
                            30, 0.4, 0.4, 0.4,
                            bloodDust
                    );
                    ticks += 10;
                }
            }.runTaskTimer(MyWolfs.getInstance(), 0L, 10L);
        }

        // Read by UUID, so a duellist who is offline still has a name here.
        String loserName = Bukkit.getOfflinePlayer((winner != null && winner.equals(p1)) ? session.player2 : session.player1).getName();

        if (winner != null && winner.isOnline()) {
            // With extras {"%time%", "12"} the array becomes ["%winner%", winner, "%loser%",
            // loser, "%time%", "12"]. Only the winner receives this message.
            String[] combinedReplacements = new String[4 + extraReplacements.length];
            combinedReplacements[0] = "%winner%";
            combinedReplacements[1] = winner.getName();
            combinedReplacements[2] = "%loser%";
            combinedReplacements[3] = loserName;
            System.arraycopy(extraReplacements, 0, combinedReplacements, 4, extraReplacements.length);
            MyWolfs.getInstance().sendConfigMessage(winner, endReason, combinedReplacements);
        }

        if (p1 != null && p2 != null) {
            MyWolfs.getInstance().sendConfigMessage(p1, "duel_teleport_warning");
            MyWolfs.getInstance().sendConfigMessage(p2, "duel_teleport_warning");
        }

        // Runs 80 ticks after endDuel, before the 100-tick levitation would end, so levitation is
        // removed here. The session maps are cleared only now, so isInDuel stays true during the
        // levitation phase.
        new BukkitRunnable() {
            @Override
            public void run() {
                activeSessions.remove(session.player1);
                playerInDuel.remove(session.player1);
                playerInDuel.remove(session.player2);

                if (p1 != null && p1.isOnline()) p1.removePotionEffect(PotionEffectType.LEVITATION);
                if (p2 != null && p2.isOnline()) p2.removePotionEffect(PotionEffectType.LEVITATION);

                // The UUID goes into allowedTeleports immediately before the teleport; health is
                // then set to a flat 20 rather than to a saved value.
                if (p1 != null && p1.isOnline()) {
                    allowedTeleports.add(p1.getUniqueId());
                    p1.teleport(session.player1Loc);
                    p1.setHealth(20);
                }
                if (p2 != null && p2.isOnline()) {
                    allowedTeleports.add(p2.getUniqueId());
                    p2.teleport(session.player2Loc);
                    p2.setHealth(20);
                }

                // A wolf defeated mid-fight is in both its side list and ghostWolves, so these two
                // calls both process it.
                restorePets(session.player1Wolves, session);
                restorePets(session.player2Wolves, session);
                restorePets(session.ghostWolves, session);
                restorePets(session.player1Supports, session);
                restorePets(session.player2Supports, session);
                restorePets(session.ghostSupports, session);

                // Invulnerability and the freeze are lifted 60 ticks after the teleport, 140 ticks
                // after endDuel was called. The walk and fly speeds are set back as the countdown's
                // "go" does, for a duel that ended before it.
                new BukkitRunnable() {
                    @Override
                    public void run() {
                        for (Player p : new Player[] {p1, p2}) {
                            if (p == null || !p.isOnline()) continue;
                            p.setInvulnerable(false);
                            p.setWalkSpeed(0.2f);
                            p.setFlySpeed(0.1f);
                        }
                        frozenPlayers.remove(session.player1);
                        frozenPlayers.remove(session.player2);
                    }
                }.runTaskLater(MyWolfs.getInstance(), 60L);
            }
        }.runTaskLater(MyWolfs.getInstance(), 80L);
    }

    /**
     * The ticket is removed from the chunk the pet is in at that moment, which for a ghost is its
     * limbo chunk, before the pet is moved. Health comes back from savedHealth when an entry
     * exists. Pets whose owner is offline are reset but stay where they are.
     */
    private static void restorePets(List<UUID> petList, DuelSession session) {
        for (UUID uuid : petList) {
            Entity entity = Bukkit.getEntity(uuid);
            if (entity instanceof LivingEntity pet && pet.isValid()) {
                Chunk chunk = pet.getLocation().getChunk();
                chunk.removePluginChunkTicket(MyWolfs.getInstance());

                resetPetState(pet);
                if (session.savedHealth.containsKey(uuid)) pet.setHealth(session.savedHealth.get(uuid));

                // A wolf with an online owner is locked against both duel players, calmed, cleared
                // of its target and brought back to its owner.
                if (pet instanceof Wolf wolf && wolf.getOwner() instanceof Player owner && owner.isOnline()) {
                    Set<UUID> lockedPlayers = new HashSet<>();
                    lockedPlayers.add(session.player1);
                    lockedPlayers.add(session.player2);
                    postDuelAggroLock.put(wolf.getUniqueId(), lockedPlayers);

                    wolf.setAngry(false);
                    wolf.setTarget(null);
                    wolf.teleport(owner.getLocation());
                } else if (pet instanceof Fox fox) {
                    String ownerUUID = fox.getPersistentDataContainer().get(MyWolfs.KEY_FOX_OWNER, PersistentDataType.STRING);
                    if (ownerUUID != null) {
                        Player owner = Bukkit.getPlayer(UUID.fromString(ownerUUID));
                        if (owner != null && owner.isOnline()) {
                            fox.teleport(owner.getLocation());
                            fox.setSitting(true);
                        }
                    }
                }
            }
        }
    }

    /**
     * Undoes sendToLimbo (gravity, sitting, invisibility), puts wolves back in NORMAL mode and
     * clears any mob target.
     */
    public static void resetPetState(LivingEntity pet) {
        pet.setGravity(true);
        if (pet instanceof Wolf w) w.setSitting(false);
        if (pet instanceof Fox f) f.setSitting(false);
        pet.removePotionEffect(PotionEffectType.INVISIBILITY);

        if (pet instanceof Wolf w) WolfModeManager.setMode(w, WolfModeManager.Mode.NORMAL);
        if (pet instanceof Mob m) m.setTarget(null);
    }

    /**
     * Stops pets attacking as soon as the duel ends, before restorePets runs 80 ticks later.
     * ghostSupports are not included in this pass.
     */
    private static void clearWolfTargets(DuelSession session) {
        List<UUID> allPets = new ArrayList<>();
        allPets.addAll(session.player1Wolves);
        allPets.addAll(session.player2Wolves);
        allPets.addAll(session.ghostWolves);
        allPets.addAll(session.player1Supports);
        allPets.addAll(session.player2Supports);

        for (UUID uuid : allPets) {
            Entity entity = Bukkit.getEntity(uuid);
            if (entity instanceof LivingEntity pet && pet.isValid()) {
                if (pet instanceof Mob m) m.setTarget(null);
                if (pet instanceof Wolf w) WolfModeManager.setMode(w, WolfModeManager.Mode.NORMAL);
            }
        }
    }

    /**
     * Every 1200 ticks (60 seconds), first after one full interval, drops the lock of any wolf
     * that Bukkit.getEntity cannot find or that is no longer valid, so locks of wolves that died
     * or were unloaded do not pile up.
     */
    public static void startAggroLockCleanupTask() {
        Bukkit.getScheduler().runTaskTimer(MyWolfs.getInstance(), () -> {
            postDuelAggroLock.entrySet().removeIf(entry -> {
                Entity entity = Bukkit.getEntity(entry.getKey());
                return entity == null || !entity.isValid();
            });
        }, 1200L, 1200L);
    }
}
