// Stand-in for Paper (org.bukkit.event): the members Mekanized calls.
package org.bukkit.event;

/** The cancelled flag most events share (the stand-in's own base). */
public abstract class CancellableEvent extends Event implements Cancellable {

    private boolean cancelled;

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void setCancelled(final boolean cancel) {
        cancelled = cancel;
    }
}
