// Stand-in for Paper (org.bukkit.block): a block of a stand-in world.
package standin;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.BlockState;
import org.bukkit.block.Chest;
import org.bukkit.block.Container;
import org.bukkit.block.data.BlockData;
import org.bukkit.inventory.ItemStack;

/** A position in a world; reads and writes go to the world's block map. */
public record StandInBlock(StandInWorld getWorld, int getX, int getY, int getZ) implements Block {

    @Override
    public Location getLocation() {
        return new Location(getWorld, getX, getY, getZ);
    }

    @Override
    public Material getType() {
        return getBlockData().getMaterial();
    }

    @Override
    public void setType(final Material type) {
        setType(type, true);
    }

    @Override
    public void setType(final Material type, final boolean applyPhysics) {
        setBlockData(new StandInBlockData(type, ""), applyPhysics);
    }

    @Override
    public BlockData getBlockData() {
        return getWorld.data(getX, getY, getZ);
    }

    @Override
    public void setBlockData(final BlockData data, final boolean applyPhysics) {
        // applyPhysics is ignored, so neighbours are never updated; Paper updates them when it is
        // true.
        getWorld.set(getX, getY, getZ, (StandInBlockData) data);
    }

    @Override
    public BlockState getState(final boolean useSnapshot) {
        // useSnapshot is ignored; Paper gives a detached copy when it is true.
        return getWorld.state(this);
    }

    @Override
    public Block getRelative(final BlockFace face) {
        return getRelative(face.getModX(), face.getModY(), face.getModZ());
    }

    @Override
    public Block getRelative(final int dx, final int dy, final int dz) {
        return getWorld.getBlockAt(getX + dx, getY + dy, getZ + dz);
    }

    @Override
    public boolean isReplaceable() {
        return getType().isReplaceable();
    }

    @Override
    public boolean isLiquid() {
        return getType().isLiquid();
    }

    @Override
    public boolean isPassable() {
        return getType().isPassable();
    }

    /** Sets air and drops the block's item (none for air, liquids or unbreakable blocks) and its contents. */
    @Override
    public boolean breakNaturally(final ItemStack tool) {
        final Material type = getType();
        if (type.isAir() || type.getHardness() < 0) {
            return false;
        }
        final Location centre = getLocation().add(0.5, 0.5, 0.5);
        if (getState(false) instanceof Container container) {
            // A chest drops its own half only.
            for (final ItemStack stack : (container instanceof Chest chest ? chest.getBlockInventory()
                    : container.getInventory()).getContents()) {
                if (stack != null) {
                    getWorld.dropItem(centre, stack);
                }
            }
        }
        setType(Material.AIR);
        if (type.isItem()) {
            getWorld.dropItem(centre, new ItemStack(type));
        }
        return true;
    }

    /** 15 under open sky, 0 in or under a block that is not passable. */
    @Override
    public byte getLightFromSky() {
        // Paper's sky light dims through some blocks and spreads sideways; here any non-passable
        // block above gives 0, and anything else gives 15.
        for (int y = getY; y < getWorld.getMaxHeight(); y++) {
            if (!getWorld.data(getX, y, getZ).getMaterial().isPassable()) {
                return 0;
            }
        }
        return 15;
    }

    @Override
    public String toString() {
        return "Block{" + getWorld.getName() + " " + getX + "," + getY + "," + getZ + " " + getType() + "}";
    }
}
