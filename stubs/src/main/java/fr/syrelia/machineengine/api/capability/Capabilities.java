// Stand-in for MachineEngine (fr.syrelia.machineengine.api): the members Mekanized calls.
package fr.syrelia.machineengine.api.capability;

import fr.syrelia.machineengine.api.transfer.ResourceHandler;
import net.kyori.adventure.key.Key;

public final class Capabilities {

    /** The block's storages, inserting like its input ports and extracting like its output ports. */
    public static final CapabilityKey<ResourceHandler> RESOURCE_HANDLER =
            new CapabilityKey<>(Key.key("machineengine", "resource_handler"), ResourceHandler.class);

    private Capabilities() {
    }
}
