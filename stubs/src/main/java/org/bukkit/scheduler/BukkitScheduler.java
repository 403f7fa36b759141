/*
 * Stand-in for Paper's BukkitScheduler, counted in server ticks. Tasks may be scheduled from any
 * thread and run on the main thread at the tick they are due; a delay under one tick means the
 * next tick. Asynchronous tasks run at once on worker threads. A task that throws is logged and
 * the server goes on.
 */
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.logging.Level;

import org.bukkit.plugin.Plugin;

public class BukkitScheduler {

    private final Queue<BukkitTask> added = new ConcurrentLinkedQueue<>();
    private final List<BukkitTask> tasks = new ArrayList<>();
    private final Queue<Future<?>> running = new ConcurrentLinkedQueue<>();
    private final ExecutorService workers = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "Scheduler worker");
        thread.setDaemon(true);
        return thread;
    });
    private volatile long currentTick;

    public BukkitTask runTask(Plugin plugin, Runnable task) {
        return runTaskTimer(plugin, task, 0, -1);
    }

    public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) {
        return runTaskTimer(plugin, task, delay, -1);
    }

    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        BukkitTask scheduled = new BukkitTask(plugin, task, currentTick + Math.max(1, delay), period < 1 ? -1 : period);
        added.add(scheduled);
        return scheduled;
    }

    public BukkitTask runTaskAsynchronously(Plugin plugin, Runnable task) {
        BukkitTask scheduled = new BukkitTask(plugin, task, currentTick, -1);
        running.add(workers.submit(() -> run(scheduled)));
        return scheduled;
    }

    /** Waits until every asynchronous task started so far has finished. */
    public void awaitAsync() throws Exception {
        for (Future<?> future; (future = running.poll()) != null; ) future.get();
    }

    /** Ends every task of the plugin. */
    public void cancelTasks(Plugin plugin) {
        for (BukkitTask task : added) if (task.plugin == plugin) task.cancel();
        for (BukkitTask task : tasks) if (task.plugin == plugin) task.cancel();
    }

    /** Advances one tick and runs the tasks that are due, in the order they were scheduled. */
    public void tick() {
        currentTick++;
        for (BukkitTask task; (task = added.poll()) != null; ) tasks.add(task);
        for (BukkitTask task : new ArrayList<>(tasks)) {
            if (task.isCancelled() || task.nextRun > currentTick) continue;
            run(task);
            if (task.period < 0) task.cancel();
            else task.nextRun += task.period;
        }
        tasks.removeIf(BukkitTask::isCancelled);
    }

    private static void run(BukkitTask task) {
        try {
            task.runnable.run();
        } catch (RuntimeException e) {
            task.plugin.getLogger().log(Level.SEVERE, "Task failed", e);
        }
    }
}
