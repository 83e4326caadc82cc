// Stand-in for Paper (org.bukkit.entity): an arrow shot from a bow.
package standin;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.entity.AbstractArrow;
import org.jetbrains.annotations.Nullable;

/** An arrow where it was shot, with who may pick it up (anyone while the status is unset). */
public final class StandInArrow extends StandInEntity implements AbstractArrow {

    private @Nullable PickupStatus pickup;

    StandInArrow(final StandInWorld world, final Location location) {
        super(UUID.randomUUID(), world, location);
    }

    @Override
    public void setPickupStatus(final PickupStatus status) {
        pickup = status;
    }
}
