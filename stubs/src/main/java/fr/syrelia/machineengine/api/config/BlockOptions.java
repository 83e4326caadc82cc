// Stand-in for MachineEngine (fr.syrelia.machineengine.api): the members Mekanized calls.
package fr.syrelia.machineengine.api.config;

/** One block's options (its CraftEngine `options:` map), read through keys. */
public interface BlockOptions {

    /** The block's value for the key's path, else the key's default (clamped for clamped keys). */
    <T> T get(ConfigKey<T> key);

    /** The block's rate for a port (`ports.<portId>.rate`), else the fallback. */
    long portRate(String portId, long fallback);
}
