// Stand-in for MachineEngine: its Scheduler on the Bukkit scheduler (internal to the stand-in).
package fr.syrelia.machineengine.standin;

import fr.syrelia.machineengine.api.platform.Scheduler;
import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitTask;
import org.jetbrains.annotations.Nullable;

/** One server thread owns every region and entity, so every task runs there on the plug-in's behalf. */
public record PlatformScheduler(Plugin plugin) implements Scheduler {

    @Override
    public void run(final Runnable task) {
        Bukkit.getScheduler().runTask(plugin, task);
    }

    @Override
    public void run(final Location at, final Runnable task) {
        run(task);
    }

    @Override
    public void run(final Entity entity, final Runnable task, final @Nullable Runnable retired) {
        run(() -> whileThere(entity, task, retired, null));
    }

    @Override
    public void run(final World world, final int chunkX, final int chunkZ, final Runnable task) {
        run(task);
    }

    @Override
    public void runLater(final Location at, final Runnable task, final long delayTicks) {
        Bukkit.getScheduler().runTaskLater(plugin, task, delayTicks);
    }

    @Override
    public void runLater(final Entity entity, final Runnable task, final @Nullable Runnable retired, final long delayTicks) {
        Bukkit.getScheduler().runTaskLater(plugin, () -> whileThere(entity, task, retired, null), delayTicks);
    }

    @Override
    public void runTimer(final Runnable task, final long delayTicks, final long periodTicks) {
        Bukkit.getScheduler().runTaskTimer(plugin, task, delayTicks, periodTicks);
    }

    @Override
    public void runTimer(final Entity entity, final Runnable task, final @Nullable Runnable retired,
                         final long delayTicks, final long periodTicks) {
        final BukkitTask[] timer = new BukkitTask[1];
        timer[0] = Bukkit.getScheduler().runTaskTimer(plugin, () -> whileThere(entity, task, retired, timer[0]),
                delayTicks, periodTicks);
    }

    @Override
    public boolean isOwnedByCurrentThread(final Location at) {
        return Bukkit.isPrimaryThread();
    }

    @Override
    public boolean isOwnedByCurrentThread(final World world, final int chunkX, final int chunkZ) {
        return Bukkit.isPrimaryThread();
    }

    /** Runs the task while the entity is there; otherwise cancels the timer (if any) and runs retired. */
    private static void whileThere(final Entity entity, final Runnable task, final @Nullable Runnable retired,
                                   final @Nullable BukkitTask timer) {
        if (!entity.isDead() && !(entity instanceof Player player && !player.isOnline())) {
            task.run();
            return;
        }
        if (timer != null) {
            timer.cancel();
        }
        if (retired != null) {
            retired.run();
        }
    }
}
