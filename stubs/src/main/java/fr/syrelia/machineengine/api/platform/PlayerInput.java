// Stand-in for MachineEngine (fr.syrelia.machineengine.api): the members Mekanized calls.
package fr.syrelia.machineengine.api.platform;

/** The movement keys a player holds this tick. */
public record PlayerInput(boolean forward, boolean backward, boolean left, boolean right, boolean sprint,
                          boolean jump) {
}
