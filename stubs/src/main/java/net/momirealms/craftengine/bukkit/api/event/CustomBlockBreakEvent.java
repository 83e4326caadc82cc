// Stand-in for CraftEngine (net.momirealms.craftengine.bukkit): the members Mekanized calls.
package net.momirealms.craftengine.bukkit.api.event;

import net.momirealms.craftengine.core.util.Key;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.CancellableEvent;
import org.jetbrains.annotations.Nullable;

/** A custom block is about to go: broken by a player (cancelling keeps it) or removed (player null). */
public class CustomBlockBreakEvent extends CancellableEvent {
    private final Block block;
    private final Key id;
    private final @Nullable Player player;

    public CustomBlockBreakEvent(Block block, Key id, @Nullable Player player) {
        this.block = block;
        this.id = id;
        this.player = player;
    }

    public Block bukkitBlock() {
        return block;
    }

    /** The custom block's id. */
    public Key id() {
        return id;
    }

    public @Nullable Player getPlayer() {
        return player;
    }
}
