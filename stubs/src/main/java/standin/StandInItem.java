// Stand-in for Paper (org.bukkit.entity): a dropped item.
package standin;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/** A stack lying in the world; it drifts with its velocity and is picked up by a player within reach. */
public final class StandInItem extends StandInEntity implements Item {

    private final ItemStack stack;
    private int pickupDelay = 10;

    StandInItem(final StandInWorld world, final Location location, final ItemStack stack) {
        super(UUID.randomUUID(), world, location);
        this.stack = stack;
    }

    @Override
    public int getPickupDelay() {
        return pickupDelay;
    }

    @Override
    void tick() {
        super.tick();
        location.add(velocity);
        velocity.multiply(0.98);
        if (pickupDelay > 0) {
            pickupDelay--;
            return;
        }
        for (final StandInEntity entity : world.entities) {
            if (entity instanceof Player player && !entity.removed && player.getLocation().distance(location) <= 1.5) {
                player.getInventory().addItem(stack.clone()).values().stream().findFirst().ifPresentOrElse(
                        left -> stack.setAmount(left.getAmount()), this::remove);
                return;
            }
        }
    }
}
