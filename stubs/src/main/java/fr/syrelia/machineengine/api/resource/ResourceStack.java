// Stand-in for MachineEngine (fr.syrelia.machineengine.api): the members Mekanized calls.
package fr.syrelia.machineengine.api.resource;

public record ResourceStack(ResourceVariant variant, long amount) {

    public ResourceType type() {
        return variant.type();
    }
}
