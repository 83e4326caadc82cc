// Stand-in for Paper (org.bukkit.event): the members Mekanized calls.
package org.bukkit.event.player;

import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.Player;
import org.bukkit.event.CancellableEvent;
import org.bukkit.event.block.Action;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.Nullable;

/** A player uses the held item on a block face or in the air. */
public class PlayerInteractEvent extends CancellableEvent {

    private final Player player;
    private final Action action;
    private final @Nullable ItemStack item;
    private final @Nullable Block clicked;
    private final BlockFace face;

    public PlayerInteractEvent(final Player player, final Action action, final @Nullable ItemStack item,
                               final @Nullable Block clicked, final BlockFace face) {
        this.player = player;
        this.action = action;
        this.item = item == null || item.isEmpty() ? null : item;
        this.clicked = clicked;
        this.face = face;
    }

    public Player getPlayer() {
        return player;
    }

    public Action getAction() {
        return action;
    }

    /** The used stack, null for an empty hand. */
    public @Nullable ItemStack getItem() {
        return item;
    }

    public @Nullable Block getClickedBlock() {
        return clicked;
    }

    public BlockFace getBlockFace() {
        return face;
    }
}
