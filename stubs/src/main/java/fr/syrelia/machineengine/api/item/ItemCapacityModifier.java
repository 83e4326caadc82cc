// Stand-in for MachineEngine (fr.syrelia.machineengine.api): the members Mekanized calls.
package fr.syrelia.machineengine.api.item;

import net.kyori.adventure.key.Key;
import net.momirealms.craftengine.core.item.Item;

/** An item behaviour that changes the capacity the item's resource behaviours give it. */
public interface ItemCapacityModifier {

    long modify(Item item, Key resource, long capacity);
}
