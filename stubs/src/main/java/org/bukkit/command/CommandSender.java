/*
 * Stand-in for Paper's CommandSender: who runs a command and is told the answer.
 */
package org.bukkit.command;

import net.kyori.adventure.text.Component;

public interface CommandSender {

    String getName();

    boolean isOp();

    boolean hasPermission(String permission);

    void sendMessage(String message);

    void sendMessage(Component message);
}
