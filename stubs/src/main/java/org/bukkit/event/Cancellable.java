// Stand-in for Paper (org.bukkit.event): the members Mekanized calls.
package org.bukkit.event;

public interface Cancellable {

    boolean isCancelled();

    void setCancelled(boolean cancel);
}
