// Stand-in for MachineEngine (fr.syrelia.machineengine.api): the members Mekanized calls.
package fr.syrelia.machineengine.api.registry;

/** Receives the entries a provider gives each time the engine (re)builds a registry. */
public interface ReloadContext<T> {

    void register(T value);
}
