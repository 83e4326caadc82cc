// Stand-in for MachineEngine (fr.syrelia.machineengine.api): the members Mekanized calls.
package fr.syrelia.machineengine.api.registry;

import net.kyori.adventure.key.Key;

import java.util.Optional;

/** Entries by id; iterating gives every entry. */
public interface Registry<T> extends Iterable<T> {

    Optional<T> get(Key id);

    Iterable<Key> keys();
}
