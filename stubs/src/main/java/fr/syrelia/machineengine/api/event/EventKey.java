// Stand-in for MachineEngine (fr.syrelia.machineengine.api): the members Mekanized calls.
package fr.syrelia.machineengine.api.event;

import net.kyori.adventure.key.Key;

/** Names an event whose payload is an E. */
public record EventKey<E>(Key id) {
}
