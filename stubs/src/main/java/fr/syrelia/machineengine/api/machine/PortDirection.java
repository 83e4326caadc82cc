// Stand-in for MachineEngine (fr.syrelia.machineengine.api): the members Mekanized calls.
package fr.syrelia.machineengine.api.machine;

public enum PortDirection {
    INPUT, OUTPUT, INPUT_OUTPUT;

    public boolean allowsExtraction() {
        return this != INPUT;
    }
}
