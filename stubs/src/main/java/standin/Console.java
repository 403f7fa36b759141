/*
 * The stand-in Paper server: java -jar <stand-in jar> <plug-in jar> [server folder]. It makes a
 * world named world, loads and enables the plug-in, ticks 20 times a second and runs console lines
 * from standard input between ticks until stop or the end of the input. Entities are named by the
 * #n that spawn prints, players by name; a player who joins again comes back as they left, as
 * Paper keeps player data. Verbs:
 *   join <name> [op] | quit <name> | as <name> /<command...> | wait <seconds> | stop
 *   world <name> | spawn <wolf|fox|zombie|skeleton|creeper> <x> <y> <z> [world] [variant]
 *   tame <#wolf> <player> | trust <#fox> <player> | breed <#mother> <#father> [player]
 *   hold <player> <MATERIAL> [amount] | click <player> <#entity> | hit <attacker> <target> <damage>
 *   target <#mob> <target> | look <player> <#entity> | move <player> <x> <y> <z>
 *   tp <player> <x> <y> <z> [cause] | unload|load <world> <chunkX> <chunkZ>
 *   info <#entity|player> | sidebar <player>
 */
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.logging.Level;

import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.attribute.Attribute;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Fox;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Mob;
import org.bukkit.entity.Player;
import org.bukkit.entity.Wolf;
import org.bukkit.event.entity.EntityBreedEvent;
import org.bukkit.event.entity.EntityTameEvent;
import org.bukkit.event.entity.EntityTargetLivingEntityEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.plugin.java.JavaPluginLoader;
import org.bukkit.scoreboard.DisplaySlot;
import org.bukkit.scoreboard.Objective;
import org.bukkit.scoreboard.Score;

public final class Console {

    private final Server server;
    private final JavaPlugin plugin;
    private final Map<String, Player> leftPlayers = new HashMap<>();
    private boolean running = true;

    public Console(File pluginFile, File serverFolder) throws Exception {
        server = new Server(serverFolder);
        Bukkit.setServer(server);
        server.createWorld("world");
        plugin = JavaPluginLoader.load(server, pluginFile, serverFolder);
        server.print("[INFO] Enabling " + plugin.getName() + " v" + plugin.getDescription().getVersion());
        try {
            plugin.onEnable();
        } catch (RuntimeException e) {
            plugin.getLogger().log(Level.SEVERE, "Error enabling " + plugin.getName(), e);
        }
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 1) {
            System.err.println("Usage: java -jar <stand-in jar> <plug-in jar> [server folder]");
            System.exit(2);
        }
        Console console = new Console(new File(args[0]), new File(args.length > 1 ? args[1] : "."));
        console.server.getScheduler().awaitAsync();
        BlockingQueue<String> input = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
                for (String line; (line = in.readLine()) != null; ) input.add(line);
            } catch (IOException ignored) {
                // The end of the input stops the server like stop does.
            }
            input.add("stop");
        });
        reader.setDaemon(true);
        reader.start();
        int waiting = 0;
        long nextTick = System.nanoTime();
        while (console.running) {
            // One line a tick, so that what a line schedules has run before the next line.
            if (waiting == 0 && !input.isEmpty()) {
                // Paper runs every queued console command within one tick; here one line runs per
                // tick, and a wait line keeps the rest queued for its ticks.
                waiting = console.exec(input.poll());
                // Paper never waits for asynchronous tasks; here they finish before the next tick,
                // so what they do is in place before the next line runs.
                console.server.getScheduler().awaitAsync();
            }
            if (!console.running) break;
            console.server.tick();
            if (waiting > 0) waiting--;
            nextTick += 50_000_000L;
            long sleep = nextTick - System.nanoTime();
            if (sleep > 0) Thread.sleep(sleep / 1_000_000L);
        }
        System.exit(0);
    }

    public Server getServer() {
        return server;
    }

    public JavaPlugin getPlugin() {
        return plugin;
    }

    /**
     * Runs lines as piped input would, but a wait passes its ticks at once, each after the
     * asynchronous tasks before it have finished.
     */
    public void run(String... lines) throws Exception {
        for (String line : lines) {
            int ticks = exec(line);
            server.getScheduler().awaitAsync();
            for (int i = 0; i < ticks; i++) {
                server.tick();
                server.getScheduler().awaitAsync();
            }
        }
    }

    /** Runs one console line and gives the number of ticks to wait before the next one. */
    public int exec(String line) {
        String[] a = line.trim().split("\\s+");
        try {
            switch (a[0]) {
                case "" -> { }
                case "join" -> join(a);
                case "quit" -> {
                    Player player = player(a[1]);
                    Bukkit.getPluginManager().callEvent(new PlayerQuitEvent(player));
                    server.removeEntity(player);
                    leftPlayers.put(player.getName(), player);
                    server.print(player.getName() + " left the game");
                }
                case "as" -> command(player(a[1]), line.substring(line.indexOf('/')).trim());
                case "wait" -> {
                    return (int) Math.max(0, Math.round(Double.parseDouble(a[1]) * 20));
                }
                case "stop" -> stop();
                case "world" -> server.print("World " + server.createWorld(a[1]).getName() + " is ready");
                case "spawn" -> spawn(a);
                case "tame" -> tame(as(Wolf.class, a[1]), player(a[2]));
                case "trust" -> {
                    Fox fox = as(Fox.class, a[1]);
                    if (fox.getFirstTrustedPlayer() == null) fox.setFirstTrustedPlayer(player(a[2]));
                    else fox.setSecondTrustedPlayer(player(a[2]));
                    server.print(name(fox) + " trusts " + a[2]);
                }
                case "breed" -> breed(as(Mob.class, a[1]), as(Mob.class, a[2]), a.length > 3 ? player(a[3]) : null);
                case "hold" -> {
                    Player player = player(a[1]);
                    player.getInventory().setItemInMainHand(new ItemStack(Material.valueOf(a[2].toUpperCase()), a.length > 3 ? Integer.parseInt(a[3]) : 1));
                    server.print(player.getName() + " holds " + player.getInventory().getItemInMainHand());
                }
                case "click" -> Bukkit.getPluginManager().callEvent(new PlayerInteractEntityEvent(player(a[1]), entity(a[2]), EquipmentSlot.HAND));
                case "hit" -> {
                    LivingEntity target = as(LivingEntity.class, a[2]);
                    target.damage(Double.parseDouble(a[3]), entity(a[1]));
                    server.print(name(target) + (target.isValid() || target instanceof Player
                            ? " health " + target.getHealth() + "/" + target.getAttribute(Attribute.MAX_HEALTH).getValue() : " is gone"));
                }
                case "target" -> {
                    Mob mob = as(Mob.class, a[1]);
                    LivingEntity target = as(LivingEntity.class, a[2]);
                    EntityTargetLivingEntityEvent event = new EntityTargetLivingEntityEvent(mob, target);
                    Bukkit.getPluginManager().callEvent(event);
                    // A target that a listener puts on the event is ignored; Paper sets the mob's
                    // target to the event's target instead.
                    if (!event.isCancelled()) mob.setTarget(target);
                    server.print(name(mob) + (event.isCancelled() ? " may not target " : " targets ") + name(target));
                }
                case "look" -> {
                    player(a[1]).lookAt(entity(a[2]));
                    server.print(a[1] + " looks at " + a[2]);
                }
                case "move" -> {
                    Player player = player(a[1]);
                    PlayerMoveEvent event = new PlayerMoveEvent(player, player.getLocation(), location(player.getWorld(), a, 2));
                    Bukkit.getPluginManager().callEvent(event);
                    if (!event.isCancelled()) player.setLocation(event.getTo());
                    server.print(player.getName() + " is at " + player.getLocation());
                }
                case "tp" -> {
                    Player player = player(a[1]);
                    PlayerTeleportEvent.TeleportCause cause = a.length > 5
                            ? PlayerTeleportEvent.TeleportCause.valueOf(a[5].toUpperCase()) : PlayerTeleportEvent.TeleportCause.COMMAND;
                    boolean moved = player.teleport(location(player.getWorld(), a, 2), cause);
                    server.print(player.getName() + (moved ? " is at " + player.getLocation() : " was not teleported"));
                }
                case "unload" -> server.print(chunk(a).unload() ? "Chunk unloaded" : "Chunk kept loaded by a player or a plugin ticket");
                case "load" -> {
                    chunk(a).load();
                    server.print("Chunk loaded");
                }
                case "info" -> info(entity(a[1]));
                case "sidebar" -> sidebar(player(a[1]));
                default -> server.print("Unknown verb: " + a[0]);
            }
        } catch (IndexOutOfBoundsException e) {
            server.print("Missing arguments: " + line.trim());
        } catch (IllegalArgumentException | ClassCastException e) {
            server.print("Cannot " + a[0] + ": " + e.getMessage());
        }
        return 0;
    }

    private void stop() {
        running = false;
        try {
            plugin.onDisable();
        } catch (RuntimeException e) {
            plugin.getLogger().log(Level.SEVERE, "Error disabling " + plugin.getName(), e);
        }
        server.getScheduler().cancelTasks(plugin);
        server.print("[INFO] Server stopped");
    }

    private void join(String[] a) {
        if (server.getPlayer(a[1]) != null) throw new IllegalArgumentException(a[1] + " is online already");
        Player player = leftPlayers.containsKey(a[1]) ? leftPlayers.remove(a[1])
                : new Player(a[1], a.length > 2 && a[2].equalsIgnoreCase("op"), new Location(world("world"), 0, 64, 0));
        player.getLocation().getChunk().load();
        server.addEntity(player);
        server.print(player.getName() + " joined the game");
        Bukkit.getPluginManager().callEvent(new PlayerJoinEvent(player));
    }

    /** A typed command line: the preprocess event first, then the plugin.yml command's executor. */
    private void command(Player player, String commandLine) {
        PlayerCommandPreprocessEvent event = new PlayerCommandPreprocessEvent(player, commandLine);
        Bukkit.getPluginManager().callEvent(event);
        if (event.isCancelled()) return;
        // Splits the typed line rather than event.getMessage(), so a listener that rewrites the
        // command changes nothing, whereas Paper runs the rewritten message.
        String[] words = commandLine.substring(1).split("\\s+");
        PluginCommand command = plugin.getCommand(words[0].toLowerCase());
        if (command == null || command.getExecutor() == null) {
            player.sendMessage("Unknown command. Type \"/help\" for help.");
            return;
        }
        try {
            command.getExecutor().onCommand(player, command, words[0], Arrays.copyOfRange(words, 1, words.length));
        } catch (RuntimeException e) {
            plugin.getLogger().log(Level.SEVERE, "Unhandled exception executing " + commandLine, e);
            player.sendMessage("An internal error occurred while attempting to perform this command");
        }
    }

    private void spawn(String[] a) {
        World world = world(a.length > 5 ? a[5] : "world");
        Entity entity = server.createEntity(EntityType.valueOf(a[1].toUpperCase()), location(world, a, 2));
        if (entity instanceof Wolf wolf) wolf.setVariant(new Wolf.Variant(NamespacedKey.minecraft(a.length > 6 ? a[6] : "pale")));
        server.addEntity(entity);
        server.print(name(entity));
    }

    private void tame(Wolf wolf, Player player) {
        EntityTameEvent event = new EntityTameEvent(wolf);
        Bukkit.getPluginManager().callEvent(event);
        if (!event.isCancelled()) wolf.setOwner(player);
        server.print(name(wolf) + (event.isCancelled() ? " was not tamed" : " is tamed by " + player.getName()));
    }

    /** A baby of the mother's kind beside her, owned by her owner; a fox baby trusts the breeder. */
    private void breed(Mob mother, Mob father, Player breeder) {
        Entity baby = server.createEntity(mother.getType(), mother.getLocation().add(1, 0, 0));
        if (baby instanceof Wolf wolf && mother instanceof Wolf wolfMother) {
            wolf.setVariant(wolfMother.getVariant());
            if (wolfMother.isTamed()) wolf.setOwner(wolfMother.getOwner());
        }
        if (baby instanceof Fox fox) fox.setFirstTrustedPlayer(breeder);
        EntityBreedEvent event = new EntityBreedEvent((LivingEntity) baby, mother, father);
        Bukkit.getPluginManager().callEvent(event);
        if (event.isCancelled()) {
            server.print("Breeding was cancelled");
            return;
        }
        server.addEntity(baby);
        server.print(name(baby) + " is born");
    }

    private void info(Entity entity) {
        Chunk chunk = entity.getLocation().getChunk();
        server.print(name(entity) + " \"" + (entity.getCustomName() == null ? "" : entity.getCustomName()) + "\" at "
                + entity.getLocation() + " chunk " + chunk.getX() + "," + chunk.getZ() + (entity.isValid() ? "" : " (not valid)")
                + " glowing " + entity.isGlowing());
        if (entity instanceof LivingEntity living) {
            StringBuilder line = new StringBuilder("health " + living.getHealth());
            for (Attribute attribute : Attribute.values()) line.append(", ").append(attribute).append(' ').append(living.getAttribute(attribute).getValue());
            server.print(line + ", effects " + living.getActivePotionEffects());
        }
        if (entity instanceof Mob mob) {
            server.print("target " + (mob.getTarget() == null ? "none" : name(mob.getTarget()))
                    + (mob instanceof Wolf wolf ? ", owner " + (wolf.getOwner() == null ? "none" : wolf.getOwner().getName())
                    + ", sitting " + wolf.isSitting() + ", angry " + wolf.isAngry() + ", variant " + wolf.getVariant().getKey() : "")
                    + (mob instanceof Fox fox ? ", sitting " + fox.isSitting() : ""));
        }
        server.print("data " + entity.getPersistentDataContainer().entries());
    }

    private void sidebar(Player player) {
        Objective objective = player.getScoreboard().getObjective(DisplaySlot.SIDEBAR);
        if (objective == null) {
            server.print(player.getName() + " has no sidebar");
            return;
        }
        server.print(PlainTextComponentSerializer.plainText().serialize(objective.displayName()));
        List<Score> scores = new ArrayList<>(objective.getScores());
        scores.sort(Comparator.comparingInt(Score::getScore).reversed());
        for (Score score : scores) server.print(score.getScore() + " " + score.getEntry().replaceAll("§.", ""));
    }

    private String name(Entity entity) {
        return entity instanceof Player player ? player.getName() : "#" + entity.getEntityId() + " " + entity.getType();
    }

    private World world(String name) {
        World world = server.getWorld(name);
        if (world == null) throw new IllegalArgumentException("no world named " + name);
        return world;
    }

    private Player player(String name) {
        Player player = server.getPlayer(name);
        if (player == null) throw new IllegalArgumentException("no player named " + name + " is online");
        return player;
    }

    /** #n for a spawned entity, otherwise an online player's name. */
    private Entity entity(String token) {
        if (!token.startsWith("#")) return player(token);
        Entity entity = server.getEntityById(Integer.parseInt(token.substring(1)));
        if (entity == null) throw new IllegalArgumentException("no entity " + token);
        return entity;
    }

    private <T> T as(Class<T> type, String token) {
        Entity entity = entity(token);
        if (!type.isInstance(entity)) throw new IllegalArgumentException(token + " is no " + type.getSimpleName());
        return type.cast(entity);
    }

    private static Location location(World world, String[] a, int from) {
        return new Location(world, Double.parseDouble(a[from]), Double.parseDouble(a[from + 1]), Double.parseDouble(a[from + 2]));
    }

    private Chunk chunk(String[] a) {
        return world(a[1]).getChunk(Integer.parseInt(a[2]), Integer.parseInt(a[3]));
    }
}
