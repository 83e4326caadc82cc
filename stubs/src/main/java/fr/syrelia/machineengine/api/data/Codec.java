// Stand-in for MachineEngine (fr.syrelia.machineengine.api): the members Mekanized calls.
package fr.syrelia.machineengine.api.data;

/** Turns a value into text and back (how machine and player data are saved). */
public interface Codec<T> {

    String encode(T value);

    T decode(String text);
}
