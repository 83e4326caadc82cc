// Stand-in for CraftEngine (net.momirealms.craftengine.bukkit): the members Mekanized calls.
package net.momirealms.craftengine.bukkit.api;

import java.util.HashMap;
import java.util.Map;

import net.momirealms.craftengine.bukkit.api.event.CustomBlockBreakEvent;
import net.momirealms.craftengine.bukkit.api.event.CustomBlockPlaceEvent;
import net.momirealms.craftengine.core.block.CustomBlock;
import net.momirealms.craftengine.core.block.ImmutableBlockState;
import net.momirealms.craftengine.core.util.Key;
import net.momirealms.craftengine.standin.Packs;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.Nullable;

/**
 * The placed custom blocks. A custom block shows as its material in the world; one whose world block was changed
 * to another material by other means is no longer custom.
 */
public final class CraftEngineBlocks {
    private static final Map<Block, CustomBlock> PLACED = new HashMap<>();

    private CraftEngineBlocks() {
    }

    /**
     * Places the custom block {@code blockId} at {@code location}; false when no pack has it. No call shows what
     * {@code flag} means: it is ignored.
     */
    public static boolean place(Location location, Key blockId, boolean flag) {
        CustomBlock block = Packs.block(blockId);
        if (block == null) {
            return false;
        }
        place(location.getBlock(), block, null);
        return true;
    }

    /** Sets {@code at} to {@code block} and fires {@link CustomBlockPlaceEvent}. */
    public static void place(Block at, CustomBlock block, @Nullable Player player) {
        at.setType(Material.matchMaterial(block.material()));
        PLACED.put(at, block);
        new CustomBlockPlaceEvent(at, block.id(), player).callEvent();
    }

    public static boolean isCustomBlock(Block block) {
        return getCustomBlockState(block) != null;
    }

    public static @Nullable ImmutableBlockState getCustomBlockState(Block block) {
        CustomBlock custom = PLACED.get(block);
        if (custom != null && block.getType() != Material.matchMaterial(custom.material())) {
            PLACED.remove(block);
            return null;
        }
        return custom == null ? null : new ImmutableBlockState(custom);
    }

    /** Fires {@link CustomBlockBreakEvent}, then sets the block to air; false when it is not a custom block. */
    public static boolean remove(Block block) {
        ImmutableBlockState state = getCustomBlockState(block);
        if (state == null) {
            return false;
        }
        new CustomBlockBreakEvent(block, null).callEvent();
        PLACED.remove(block);
        block.setType(Material.AIR);
        return true;
    }

    /**
     * A player breaks {@code block}: fires {@link CustomBlockBreakEvent}; unless it is cancelled the block stops
     * being custom (the caller removes it). False when cancelled.
     */
    public static boolean breakBy(Block block, Player player) {
        ImmutableBlockState state = getCustomBlockState(block);
        if (state == null) {
            return true;
        }
        if (!new CustomBlockBreakEvent(block, player).callEvent()) {
            return false;
        }
        PLACED.remove(block);
        return true;
    }

    /** Forgets every placed block (a new server start). */
    public static void clear() {
        PLACED.clear();
    }
}
