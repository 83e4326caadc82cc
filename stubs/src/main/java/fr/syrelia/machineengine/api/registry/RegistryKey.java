// Stand-in for MachineEngine (fr.syrelia.machineengine.api): the members Mekanized calls.
package fr.syrelia.machineengine.api.registry;

import net.kyori.adventure.key.Key;

/** Names one registry of {@link RegistryAccess}. */
public record RegistryKey<T>(Key id) {
}
