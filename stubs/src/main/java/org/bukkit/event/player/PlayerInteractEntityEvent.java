// Stand-in for Paper (org.bukkit.event): what MachineEngine listens to for item use on entities.
package org.bukkit.event.player;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.CancellableEvent;

/** A player right-clicks an entity with the held item. */
public class PlayerInteractEntityEvent extends CancellableEvent {

    private final Player player;
    private final Entity clicked;

    public PlayerInteractEntityEvent(final Player player, final Entity clicked) {
        this.player = player;
        this.clicked = clicked;
    }

    public Player getPlayer() {
        return player;
    }

    public Entity getRightClicked() {
        return clicked;
    }
}
