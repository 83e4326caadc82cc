// Stand-in for MachineEngine (fr.syrelia.machineengine.api): the members Mekanized calls.
package fr.syrelia.machineengine.api.item;

/** Marks an item behaviour that is used on machines before (or instead of) the machine's own handling. */
public interface MachineTool {
}
