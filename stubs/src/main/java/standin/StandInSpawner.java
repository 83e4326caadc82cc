// Stand-in for Paper (org.bukkit.block): the live state of a spawner block.
package standin;

import org.bukkit.block.Block;
import org.bukkit.block.CreatureSpawner;
import org.bukkit.entity.EntityType;
import org.jetbrains.annotations.Nullable;

/** Reads and writes the spawned type the world keeps for this block. */
public record StandInSpawner(StandInBlock getBlock) implements CreatureSpawner {

    @Override
    public @Nullable EntityType getSpawnedType() {
        return getBlock.getWorld().spawners.get(StandInWorld.pack(getBlock.getX(), getBlock.getY(), getBlock.getZ()));
    }

    @Override
    public void setSpawnedType(final @Nullable EntityType type) {
        getBlock.getWorld().spawners.put(StandInWorld.pack(getBlock.getX(), getBlock.getY(), getBlock.getZ()), type);
    }

    @Override
    public boolean update(final boolean force, final boolean applyPhysics) {
        return true;
    }
}
