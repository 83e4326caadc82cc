// Stand-in for MachineEngine (fr.syrelia.machineengine.api): the members Mekanized calls.
package fr.syrelia.machineengine.api.capability;

import net.kyori.adventure.key.Key;

/** Names something a block offers on a side, whose value is a T. */
public record CapabilityKey<T>(Key id, Class<T> type) {
}
