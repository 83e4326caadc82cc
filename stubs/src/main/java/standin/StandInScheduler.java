// Stand-in for Paper (org.bukkit.scheduler): the scheduler the tick loop runs.
package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

/** Tasks due at a tick, run in the order they were scheduled; a timer is due again after its period. */
public final class StandInScheduler implements BukkitScheduler {

    private final class Task implements BukkitTask {

        private final int id;
        private final Plugin owner;
        private final Runnable body;
        private final long period;
        private long due;
        private boolean cancelled;

        Task(final int id, final Plugin owner, final Runnable body, final long due, final long period) {
            this.id = id;
            this.owner = owner;
            this.body = body;
            this.due = due;
            this.period = period;
        }

        @Override
        public boolean isCancelled() {
            return cancelled;
        }

        @Override
        public void cancel() {
            cancelled = true;
        }
    }

    private final List<Task> tasks = new ArrayList<>();
    private long tick;
    private int nextId = 1;

    @Override
    public BukkitTask runTask(final Plugin plugin, final Runnable task) {
        return runTaskTimer(plugin, task, 0, -1);
    }

    @Override
    public BukkitTask runTaskLater(final Plugin plugin, final Runnable task, final long delay) {
        return runTaskTimer(plugin, task, delay, -1);
    }

    /** A delay below 1 runs on the next tick; a period below 1 runs once. */
    @Override
    public BukkitTask runTaskTimer(final Plugin plugin, final Runnable task, final long delay, final long period) {
        // Paper throws for a plug-in that is not enabled, but this stub schedules the task anyway.
        final Task scheduled = new Task(nextId++, plugin, task, tick + Math.max(1, delay), period);
        tasks.add(scheduled);
        return scheduled;
    }

    @Override
    public void cancelTasks(final Plugin plugin) {
        tasks.forEach(task -> {
            if (task.owner == plugin) {
                task.cancel();
            }
        });
    }

    /** Runs the tasks due at the next tick. */
    void tick() {
        tick++;
        for (final Task task : List.copyOf(tasks)) {
            if (task.cancelled || task.due > tick) {
                continue;
            }
            try {
                task.body.run();
            } catch (final RuntimeException | LinkageError e) {
                task.owner.getLogger().log(Level.WARNING, "Task #" + task.id + " of " + task.owner.getName()
                        + " threw an exception", e);
            }
            // A period of 0 runs the task once and cancels it, whereas Paper treats a period of 0
            // as 1 and repeats the task every tick.
            if (task.period > 0) {
                task.due = tick + task.period;
            } else {
                task.cancel();
            }
        }
        tasks.removeIf(BukkitTask::isCancelled);
    }
}
