// Stand-in for MachineEngine (fr.syrelia.machineengine.api): the members Mekanized calls.
package fr.syrelia.machineengine.api.item;

import net.kyori.adventure.key.Key;
import net.momirealms.craftengine.core.item.Item;
import org.jetbrains.annotations.NotNull;

/** An item behaviour that changes how much of a resource its item holds. */
public interface ItemCapacityModifier {

    long modify(@NotNull Item item, @NotNull Key resource, long capacity);
}
