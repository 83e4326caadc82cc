// Stand-in for MachineEngine (fr.syrelia.machineengine.api): the members Mekanized calls.
package fr.syrelia.machineengine.api.player;

import java.util.Optional;
import java.util.UUID;

/** The players whose data is loaded. */
public interface PlayerRegistry {

    Optional<MachinePlayer> find(UUID playerId);
}
