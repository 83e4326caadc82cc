// Stand-in for MachineEngine (fr.syrelia.machineengine.api): the members Mekanized calls.
package fr.syrelia.machineengine.api.item;

import fr.syrelia.machineengine.api.machine.MachineContext;
import fr.syrelia.machineengine.api.resource.ResourceType;
import fr.syrelia.machineengine.api.resource.match.ResourcePredicate;

/** Resources stored inside items (charging, discharging). */
public final class ItemResources {

    private ItemResources() {
    }

    /** Accepts items that can store the resource. */
    public static ResourcePredicate holds(final ResourceType type) {
        return (variant, tags) -> {
            throw new UnsupportedOperationException("part 3");
        };
    }

    /** Moves up to maxAmount between the items of itemStorage and tankStorage; returns the amount moved. */
    public static long transfer(final MachineContext context, final String itemStorage, final String tankStorage,
                                final ResourceType type, final long maxAmount, final boolean fromItems) {
        throw new UnsupportedOperationException("part 2");
    }
}
