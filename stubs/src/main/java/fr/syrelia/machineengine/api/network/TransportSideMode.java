// Stand-in for MachineEngine (fr.syrelia.machineengine.api): the members Mekanized calls.
package fr.syrelia.machineengine.api.network;

/** How a transport side connects to the block beside it. */
public enum TransportSideMode {
    DEFAULT, PULL, PUSH, NONE
}
