// Stand-in for Paper (org.bukkit.entity): a sheep.
package standin;

import java.util.UUID;

import io.papermc.paper.entity.Shearable;
import net.kyori.adventure.sound.Sound;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;

/** A sheep in wool until sheared: shearing drops its wool where it stands. */
public final class StandInSheep extends StandInEntity implements Shearable {

    private boolean sheared;

    /** A sheep in wool at {@code location}, added to its world. */
    public StandInSheep(final Location location) {
        super(UUID.randomUUID(), (StandInWorld) location.getWorld(), location.clone());
        world.entities.add(this);
    }

    @Override
    public boolean readyToBeSheared() {
        return !sheared && !removed;
    }

    @Override
    public void shear(final Sound.Source source) {
        sheared = true;
        world.dropItem(location, new ItemStack(Material.WHITE_WOOL));
    }
}
