// Stand-in for MachineEngine (fr.syrelia.machineengine.api): the members Mekanized calls.
package fr.syrelia.machineengine.api.machine;

import org.jetbrains.annotations.NotNull;

/** What a machine does when it ticks, plus its lifecycle hooks. */
@FunctionalInterface
public interface MachineBehavior {

    void tick(@NotNull MachineContext context);

    default void onWake(@NotNull MachineContext context, @NotNull WakeReason reason) {
    }

    default void onLoad(@NotNull MachineContext context) {
    }

    default void onUnload(@NotNull MachineContext context) {
    }

    /** Runs for the ticks the machine missed while unloaded. */
    default void catchUp(@NotNull MachineContext context, long ticks) {
    }

    default void onRemove(@NotNull MachineContext context) {
    }

    /** Makes one behaviour per machine instance. */
    @FunctionalInterface
    interface Factory {
        MachineBehavior create(MachineType type);
    }
}
