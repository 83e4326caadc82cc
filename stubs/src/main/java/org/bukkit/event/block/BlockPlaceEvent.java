// Stand-in for Paper (org.bukkit.event): the members Mekanized calls.
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.CancellableEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;

/** A player placed a block (fired after it is set; cancelling puts the old block back). */
public class BlockPlaceEvent extends CancellableEvent {

    private final Block placed;
    private final Block against;
    private final ItemStack item;
    private final Player player;
    private final EquipmentSlot hand;

    public BlockPlaceEvent(final Block placed, final Block against, final ItemStack item, final Player player,
                           final EquipmentSlot hand) {
        this.placed = placed;
        this.against = against;
        this.item = item;
        this.player = player;
        this.hand = hand;
    }

    public Block getBlock() {
        return placed;
    }

    public Block getBlockPlaced() {
        return placed;
    }

    public Block getBlockAgainst() {
        return against;
    }

    public ItemStack getItemInHand() {
        return item;
    }

    public Player getPlayer() {
        return player;
    }

    public EquipmentSlot getHand() {
        return hand;
    }
}
