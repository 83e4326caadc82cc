// Stand-in for MachineEngine (fr.syrelia.machineengine.api): the members Mekanized calls.
package fr.syrelia.machineengine.api.machine;

/** What a push to a neighbour moved. */
public record PushResult(long moved) {
}
