/*
 * Stand-in for a Paper server's state: worlds, entities, online players, the plugin manager,
 * scheduler and scoreboards. print is the console: every log line and every player message goes
 * to standard output and into output, where tests read it. The names of the players who ever
 * joined are kept in usercache.properties in the server folder, as a Paper server's user cache.
 */
package org.bukkit;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.entity.Creeper;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Fox;
import org.bukkit.entity.Monster;
import org.bukkit.entity.Player;
import org.bukkit.entity.Wolf;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scoreboard.ScoreboardManager;

public class Server {

    /** Every console line so far, in order; written from any thread. */
    public final List<String> output = Collections.synchronizedList(new ArrayList<>());

    private final Map<String, World> worlds = new LinkedHashMap<>();
    private final List<Entity> entities = new ArrayList<>();
    private final Properties seenNames = new Properties();
    private final File nameFile;
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final PluginManager pluginManager = new PluginManager();
    private final ScoreboardManager scoreboardManager = new ScoreboardManager();
    private int lastEntityId;

    public Server(File folder) {
        nameFile = new File(folder, "usercache.properties");
        try (Reader in = Files.newBufferedReader(nameFile.toPath())) {
            seenNames.load(in);
        } catch (IOException e) {
            // No player has joined this server yet.
        }
    }

    public void print(String line) {
        output.add(line);
        System.out.println(line);
    }

    /** A logger whose lines reach the console as "[LEVEL] [prefix] message". */
    public Logger createLogger(String prefix) {
        Logger logger = Logger.getAnonymousLogger();
        logger.setUseParentHandlers(false);
        logger.addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                print("[" + record.getLevel() + "] [" + prefix + "] " + record.getMessage()
                        + (record.getThrown() == null ? "" : " " + record.getThrown()));
                if (record.getThrown() != null) record.getThrown().printStackTrace(System.out);
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
        return logger;
    }

    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public ScoreboardManager getScoreboardManager() {
        return scoreboardManager;
    }

    public World createWorld(String name) {
        return worlds.computeIfAbsent(name, World::new);
    }

    public World getWorld(String name) {
        return worlds.get(name);
    }

    public List<World> getWorlds() {
        return new ArrayList<>(worlds.values());
    }

    /** All entities, loaded or not, players included; the world filters by chunk. */
    public List<Entity> getAllEntities() {
        return new ArrayList<>(entities);
    }

    /** Whether the entity is in the world, without copying the list. */
    public boolean hasEntity(Entity entity) {
        return entities.contains(entity);
    }

    public Entity getEntity(UUID uuid) {
        for (Entity entity : entities) {
            if (entity.getUniqueId().equals(uuid) && entity.isValid()) return entity;
        }
        return null;
    }

    /** The entity that spawn or breed numbered id, whether it is loaded or not. */
    public Entity getEntityById(int id) {
        for (Entity entity : entities) {
            if (entity.getEntityId() == id && !(entity instanceof Player)) return entity;
        }
        return null;
    }

    public Player getPlayer(UUID uuid) {
        for (Player player : getOnlinePlayers()) {
            if (player.getUniqueId().equals(uuid)) return player;
        }
        return null;
    }

    public Player getPlayer(String name) {
        for (Player player : getOnlinePlayers()) {
            if (player.getName().equalsIgnoreCase(name)) return player;
        }
        return null;
    }

    public List<Player> getOnlinePlayers() {
        List<Player> players = new ArrayList<>();
        for (Entity entity : entities) {
            if (entity instanceof Player player) players.add(player);
        }
        return players;
    }

    /** Online, the player itself; otherwise a record whose name is known once it has ever joined. */
    public OfflinePlayer getOfflinePlayer(UUID uuid) {
        Player online = getPlayer(uuid);
        if (online != null) return online;
        String name = seenNames.getProperty(uuid.toString());
        return new OfflinePlayer() {
            @Override
            public UUID getUniqueId() {
                return uuid;
            }

            @Override
            public String getName() {
                return name;
            }

            @Override
            public boolean isOnline() {
                return false;
            }
        };
    }

    /** Creates an entity of the type at the location, loading its chunk, not yet in the world. */
    public Entity createEntity(EntityType type, Location location) {
        int id = ++lastEntityId;
        location.getChunk().load();
        return switch (type) {
            case WOLF -> new Wolf(id, location);
            case FOX -> new Fox(id, location);
            case CREEPER -> new Creeper(id, location);
            case ZOMBIE, SKELETON -> new Monster(type, id, location);
            default -> throw new IllegalArgumentException("Cannot spawn " + type);
        };
    }

    public void addEntity(Entity entity) {
        entities.add(entity);
        if (!(entity instanceof Player player)) return;
        seenNames.setProperty(player.getUniqueId().toString(), player.getName());
        try (Writer out = Files.newBufferedWriter(nameFile.toPath())) {
            seenNames.store(out, "Names of the players who joined");
        } catch (IOException e) {
            print("[WARNING] Cannot save " + nameFile + ": " + e);
        }
    }

    public void removeEntity(Entity entity) {
        entities.remove(entity);
    }

    /**
     * One server tick: scheduled tasks, the entities of chunks loaded asynchronously, then potion
     * effects wear off.
     */
    public void tick() {
        scheduler.tick();
        for (World world : worlds.values()) world.loadPendingEntities();
        for (Entity entity : getAllEntities()) entity.tick();
    }
}
