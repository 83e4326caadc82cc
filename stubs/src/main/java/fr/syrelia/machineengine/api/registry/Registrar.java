// Stand-in for MachineEngine (fr.syrelia.machineengine.api): the members Mekanized calls.
package fr.syrelia.machineengine.api.registry;

import net.kyori.adventure.key.Key;

/** Registers entries (and aliases of their ids) while the addon registration runs. */
public interface Registrar<T> {

    void register(T value);

    /** Makes the alias id find the target's entry. */
    void alias(Key alias, Key target);
}
