// Stand-in for MachineEngine (fr.syrelia.machineengine.api): the members Mekanized calls.
package fr.syrelia.machineengine.api.recipe;

import fr.syrelia.machineengine.api.resource.ResourceStack;

/** An output given with a chance from 0 to 1. */
public record ChanceOutput(double chance, ResourceStack stack) {
}
