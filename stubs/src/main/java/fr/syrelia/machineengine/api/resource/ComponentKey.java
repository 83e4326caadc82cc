// Stand-in for MachineEngine (fr.syrelia.machineengine.api): the members Mekanized calls.
package fr.syrelia.machineengine.api.resource;

import net.kyori.adventure.key.Key;

/** The key of a variant component, e.g. an item's data. */
public record ComponentKey<T>(Key id, Class<T> type) {
}
