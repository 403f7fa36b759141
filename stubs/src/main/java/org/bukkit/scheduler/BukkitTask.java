/*
 * Stand-in for Paper's BukkitTask: a scheduled task that runs at a tick, again every period
 * ticks when it repeats, until it is cancelled.
 */
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

public class BukkitTask {

    final Plugin plugin;
    final Runnable runnable;
    final long period;
    long nextRun;
    private volatile boolean cancelled;

    BukkitTask(Plugin plugin, Runnable runnable, long nextRun, long period) {
        this.plugin = plugin;
        this.runnable = runnable;
        this.nextRun = nextRun;
        this.period = period;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void cancel() {
        cancelled = true;
    }
}
