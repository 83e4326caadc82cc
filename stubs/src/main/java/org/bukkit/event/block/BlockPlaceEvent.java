// Stand-in for Paper (org.bukkit.event): the members Mekanized calls.
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.CancellableEvent;

/** A player placed a block (fired after it is set; cancelling puts the old block back). */
public class BlockPlaceEvent extends CancellableEvent {

    private final Block placed;
    private final Player player;

    public BlockPlaceEvent(final Block placed, final Player player) {
        this.placed = placed;
        this.player = player;
    }

    public Block getBlock() {
        return placed;
    }

    public Player getPlayer() {
        return player;
    }
}
