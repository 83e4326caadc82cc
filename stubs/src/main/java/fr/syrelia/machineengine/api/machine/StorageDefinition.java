// Stand-in for MachineEngine (fr.syrelia.machineengine.api): the members Mekanized calls.
package fr.syrelia.machineengine.api.machine;

import fr.syrelia.machineengine.api.resource.match.ResourcePredicate;
import fr.syrelia.machineengine.api.upgrade.ModifierType;
import org.jetbrains.annotations.Nullable;

/**
 * A machine storage: slots (each holding one variant up to its capacity) or a tank (one slot), what it accepts,
 * and the modifier type that scales its capacity.
 */
public record StorageDefinition(String id, boolean tank, int slots, long capacity, ResourcePredicate filter,
                                @Nullable ModifierType capacityModifier) {

    private static final ResourcePredicate ANY = (variant, tags) -> true;

    public static StorageDefinition slots(final String id, final int slotCount, final long capacityPerSlot) {
        return new StorageDefinition(id, false, slotCount, capacityPerSlot, ANY, null);
    }

    public static StorageDefinition tank(final String id, final long capacity) {
        return new StorageDefinition(id, true, 1, capacity, ANY, null);
    }

    public StorageDefinition filter(final ResourcePredicate filter) {
        return new StorageDefinition(id, tank, slots, capacity, filter, capacityModifier);
    }

    public StorageDefinition capacityModifier(final ModifierType modifier) {
        return new StorageDefinition(id, tank, slots, capacity, filter, modifier);
    }
}
