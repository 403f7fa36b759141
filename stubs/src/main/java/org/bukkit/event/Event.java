/*
 * Stand-in for Paper's Event: something that happened, handed to listeners. The cancelled flag
 * lives here for every event that implements Cancellable.
 */
package org.bukkit.event;

public abstract class Event {

    private boolean cancelled;

    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancel) {
        cancelled = cancel;
    }
}
