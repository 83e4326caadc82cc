// Stand-in for MachineEngine (fr.syrelia.machineengine.api): the members Mekanized calls.
package fr.syrelia.machineengine.api.platform;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.jetbrains.annotations.Nullable;

/**
 * Runs tasks on the thread owning a region, an entity or the server. Entity tasks stop once the entity is gone,
 * running {@code retired} instead when given.
 */
public interface Scheduler {

    void run(Runnable task);

    void run(Location at, Runnable task);

    void run(Entity entity, Runnable task, @Nullable Runnable retired);

    void run(World world, int chunkX, int chunkZ, Runnable task);

    void runLater(Location at, Runnable task, long delayTicks);

    void runLater(Entity entity, Runnable task, @Nullable Runnable retired, long delayTicks);

    void runTimer(Runnable task, long delayTicks, long periodTicks);

    void runTimer(Entity entity, Runnable task, @Nullable Runnable retired, long delayTicks, long periodTicks);

    boolean isOwnedByCurrentThread(Location at);

    boolean isOwnedByCurrentThread(World world, int chunkX, int chunkZ);
}
