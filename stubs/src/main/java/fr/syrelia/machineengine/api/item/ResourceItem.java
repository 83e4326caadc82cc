// Stand-in for MachineEngine (fr.syrelia.machineengine.api): the members Mekanized calls.
package fr.syrelia.machineengine.api.item;

import net.kyori.adventure.key.Key;

/** An item behaviour that stores a resource. */
public interface ResourceItem {

    Key resource();
}
