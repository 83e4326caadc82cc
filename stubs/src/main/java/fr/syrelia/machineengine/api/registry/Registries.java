// Stand-in for MachineEngine (fr.syrelia.machineengine.api): the members Mekanized calls.
package fr.syrelia.machineengine.api.registry;

import fr.syrelia.machineengine.api.machine.MachineType;
import fr.syrelia.machineengine.api.recipe.Recipe;
import fr.syrelia.machineengine.api.resource.ResourceType;
import net.kyori.adventure.key.Key;

/** The keys of the registries the project reads. */
public final class Registries {

    public static final RegistryKey<Recipe> RECIPE = new RegistryKey<>(Key.key("machineengine", "recipe"));
    public static final RegistryKey<ResourceType> RESOURCE_TYPE = new RegistryKey<>(Key.key("machineengine", "resource_type"));
    public static final RegistryKey<MachineType> MACHINE_TYPE = new RegistryKey<>(Key.key("machineengine", "machine_type"));

    private Registries() {
    }
}
