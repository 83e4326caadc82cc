// Stand-in for MachineEngine (fr.syrelia.machineengine.api): the members Mekanized calls.
package fr.syrelia.machineengine.api.event;

/** When a listener runs relative to the event's own work. */
public enum EventPhase {
    POST
}
