// Stand-in for MachineEngine (fr.syrelia.machineengine.api): the members Mekanized calls.
package fr.syrelia.machineengine.api.machine;

import fr.syrelia.machineengine.api.event.EventKey;
import net.kyori.adventure.key.Key;

/** Machine events; each payload names the machine. */
public final class MachineEvents {

    public static final EventKey<MachineEvent> MACHINE_LOAD = new EventKey<>(Key.key("machineengine", "machine_load"));
    public static final EventKey<MachineEvent> UPGRADE_CHANGE = new EventKey<>(Key.key("machineengine", "upgrade_change"));
    public static final EventKey<MachineEvent> MACHINE_REMOVE = new EventKey<>(Key.key("machineengine", "machine_remove"));

    private MachineEvents() {
    }

    public record MachineEvent(MachineInstance machine) {
    }
}
