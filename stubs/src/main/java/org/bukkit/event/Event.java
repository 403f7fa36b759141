/*
 * Stand-in for Paper's Event: something that happened, handed to listeners. Cancellable events
 * keep their cancelled flag here.
 */
package org.bukkit.event;

public abstract class Event {

    protected boolean cancelled;
}
