/*
 * Stand-in for Paper's Player. Its UUID is the offline-mode one made from the name, so a player
 * who joins again is the same player. Messages are printed as "[Name] text" in plain text. An op
 * has every permission. teleport fires PlayerTeleportEvent, which may cancel it; a death fires
 * PlayerDeathEvent, and unless it is cancelled the player respawns where they stand.
 */
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.attribute.Attribute;
import org.bukkit.command.CommandSender;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.scoreboard.Scoreboard;

public class Player extends LivingEntity implements CommandSender, OfflinePlayer {

    private final String name;
    private final boolean op;
    private final PlayerInventory inventory = new PlayerInventory();
    private float walkSpeed = 0.2f;
    private float flySpeed = 0.1f;
    private Scoreboard scoreboard = Bukkit.getScoreboardManager().getMainScoreboard();
    private Entity facing;

    public Player(String name, boolean op, Location location) {
        super(EntityType.PLAYER, UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), 0, location);
        this.name = name;
        this.op = op;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public boolean isOp() {
        return op;
    }

    @Override
    public boolean hasPermission(String permission) {
        return op;
    }

    @Override
    public boolean isOnline() {
        return Bukkit.getServer().hasEntity(this);
    }

    @Override
    public void sendMessage(String message) {
        Bukkit.getServer().print("[" + name + "] " + message.replaceAll("§.", ""));
    }

    @Override
    public void sendMessage(Component message) {
        sendMessage(PlainTextComponentSerializer.plainText().serialize(message));
    }

    public PlayerInventory getInventory() {
        return inventory;
    }

    public float getWalkSpeed() {
        return walkSpeed;
    }

    public void setWalkSpeed(float speed) {
        walkSpeed = speed;
    }

    public float getFlySpeed() {
        return flySpeed;
    }

    public void setFlySpeed(float speed) {
        flySpeed = speed;
    }

    public Scoreboard getScoreboard() {
        return scoreboard;
    }

    public void setScoreboard(Scoreboard scoreboard) {
        this.scoreboard = scoreboard;
    }

    /** Sets the entity the player faces. */
    public void lookAt(Entity entity) {
        facing = entity;
    }

    /** The faced entity while it is valid, in this world and within range blocks. */
    public Entity getTargetEntity(int range) {
        if (facing == null || !facing.isValid() || facing.getWorld() != getWorld()) return null;
        return facing.getLocation().distanceSquared(getLocation()) <= (double) range * range ? facing : null;
    }

    @Override
    public boolean teleport(Location target) {
        return teleport(target, PlayerTeleportEvent.TeleportCause.PLUGIN);
    }

    public boolean teleport(Location target, PlayerTeleportEvent.TeleportCause cause) {
        PlayerTeleportEvent event = new PlayerTeleportEvent(this, getLocation(), target.clone(), cause);
        Bukkit.getPluginManager().callEvent(event);
        return !event.isCancelled() && super.teleport(event.getTo());
    }

    /** Moves the player without an event, as a walk that was already allowed. */
    public void setLocation(Location target) {
        super.teleport(target);
    }

    @Override
    protected void die() {
        PlayerDeathEvent event = new PlayerDeathEvent(this);
        Bukkit.getPluginManager().callEvent(event);
        if (event.isCancelled()) return;
        Bukkit.getServer().print(name + " died");
        setHealth(getAttribute(Attribute.MAX_HEALTH).getValue());
    }
}
