// Stand-in for MachineEngine (fr.syrelia.machineengine.api): the members Mekanized calls.
package fr.syrelia.machineengine.api.machine;

/** The sky and weather above a machine. */
public interface MachineEnvironment {

    boolean skyVisible();

    boolean daytime();

    boolean raining();
}
