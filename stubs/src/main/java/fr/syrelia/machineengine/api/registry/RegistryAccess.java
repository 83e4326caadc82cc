// Stand-in for MachineEngine (fr.syrelia.machineengine.api): the members Mekanized calls.
package fr.syrelia.machineengine.api.registry;

/** The engine's registries. */
public interface RegistryAccess {

    <T> Registry<T> registry(RegistryKey<T> key);
}
