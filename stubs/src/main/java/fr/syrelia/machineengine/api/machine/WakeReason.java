// Stand-in for MachineEngine (fr.syrelia.machineengine.api): the members Mekanized calls.
package fr.syrelia.machineengine.api.machine;

public enum WakeReason {
    CONFIG_CHANGED, INPUT_CHANGED, RESOURCE_INSERTED, RESOURCE_EXTRACTED, RECIPES_RELOADED
}
