// Stand-in for Paper (org.bukkit.scheduler): the scheduler run by the tick loop.
package org.bukkit.scheduler;

public interface BukkitTask {

    boolean isCancelled();

    void cancel();
}
