// Stand-in for Paper (org.bukkit.block): the members Mekanized calls.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.data.BlockData;
import org.bukkit.inventory.ItemStack;

/** A position in a world; equal to any block at the same position. */
public interface Block {

    World getWorld();

    int getX();

    int getY();

    int getZ();

    Location getLocation();

    Material getType();

    void setType(Material type);

    void setType(Material type, boolean applyPhysics);

    BlockData getBlockData();

    void setBlockData(BlockData data, boolean applyPhysics);

    BlockState getState(boolean useSnapshot);

    Block getRelative(BlockFace face);

    Block getRelative(int dx, int dy, int dz);

    boolean isReplaceable();

    boolean isLiquid();

    boolean isPassable();

    boolean breakNaturally(ItemStack tool);

    byte getLightFromSky();
}
