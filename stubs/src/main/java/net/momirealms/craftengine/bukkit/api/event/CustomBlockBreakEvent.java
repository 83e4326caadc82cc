// Stand-in for CraftEngine (net.momirealms.craftengine.bukkit): the members Mekanized calls.
package net.momirealms.craftengine.bukkit.api.event;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.CancellableEvent;
import org.jetbrains.annotations.Nullable;

/** A custom block is about to go: broken by a player (cancelling keeps it) or removed (player null). */
public class CustomBlockBreakEvent extends CancellableEvent {
    private final Block block;
    private final @Nullable Player player;

    public CustomBlockBreakEvent(Block block, @Nullable Player player) {
        this.block = block;
        this.player = player;
    }

    public Block bukkitBlock() {
        return block;
    }

    public @Nullable Player getPlayer() {
        return player;
    }
}
