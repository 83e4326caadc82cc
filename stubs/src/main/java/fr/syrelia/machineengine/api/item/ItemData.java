// Stand-in for MachineEngine (fr.syrelia.machineengine.api): the members Mekanized calls.
package fr.syrelia.machineengine.api.item;

import net.kyori.adventure.key.Key;

/** The data an item variant carries: its item id (e.g. {@code mekanized:dust_osmium}). */
public record ItemData(Key item) {

    public ItemData {
        item = Key.key(item.namespace(), item.value());
    }
}
