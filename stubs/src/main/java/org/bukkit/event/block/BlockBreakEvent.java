// Stand-in for Paper (org.bukkit.event): the members Mekanized calls.
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.CancellableEvent;

/** A player breaks a block (fired before it is removed). */
public class BlockBreakEvent extends CancellableEvent {

    private final Block block;
    private final Player player;
    private boolean dropItems = true;

    public BlockBreakEvent(final Block block, final Player player) {
        this.block = block;
        this.player = player;
    }

    public Block getBlock() {
        return block;
    }

    public Player getPlayer() {
        return player;
    }

    public boolean isDropItems() {
        return dropItems;
    }

    public void setDropItems(final boolean drop) {
        dropItems = drop;
    }
}
