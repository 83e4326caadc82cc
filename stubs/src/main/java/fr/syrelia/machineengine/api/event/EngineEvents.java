// Stand-in for MachineEngine (fr.syrelia.machineengine.api): the members Mekanized calls.
package fr.syrelia.machineengine.api.event;

import fr.syrelia.machineengine.api.registry.RegistryAccess;
import net.kyori.adventure.key.Key;

/** The engine's own events. */
public final class EngineEvents {

    /** Fired once the registries, recipes included, are complete and frozen. */
    public static final EventKey<Registries> REGISTRIES_FROZEN = new EventKey<>(Key.key("machineengine", "registries_frozen"));
    /** Fired after a registry (the recipes) is rebuilt. */
    public static final EventKey<Registries> REGISTRY_RELOADED = new EventKey<>(Key.key("machineengine", "registry_reloaded"));

    private EngineEvents() {
    }

    /** The payload of both events: the live registries. */
    public record Registries(RegistryAccess registries) {
    }
}
