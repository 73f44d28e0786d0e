// Stand-in for the Minecraft server API (Bukkit): tasks run on the server's one main thread, by ticks.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.java.JavaPlugin;

public class BukkitScheduler {
    private final List<Task> tasks = new ArrayList<>();
    private long tick;

    private static final class Task {
        final Runnable runnable;
        final long period;
        long next;

        Task(Runnable runnable, long next, long period) {
            this.runnable = runnable;
            this.next = next;
            this.period = period;
        }
    }

    /** Runs on the next tick. */
    public void runTask(JavaPlugin plugin, Runnable task) {
        schedule(task, 1, 0);
    }

    /** A period of 0 runs once; a delay below 1 still waits for the next tick. */
    void schedule(Runnable task, long delay, long period) {
        tasks.add(new Task(task, tick + Math.max(1, delay), period));
    }

    /** One tick: every task that is due runs, a repeating one is due again a period later. */
    public void tick() {
        tick++;
        for (Task t : new ArrayList<>(tasks)) {
            if (t.next > tick) continue;
            if (t.period > 0) t.next += t.period;
            else tasks.remove(t);
            t.runnable.run();
        }
    }
}
