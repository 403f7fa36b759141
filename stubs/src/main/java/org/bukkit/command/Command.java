/*
 * Stand-in for Paper's Command: a command that a sender can run.
 */
package org.bukkit.command;

public abstract class Command {
}
