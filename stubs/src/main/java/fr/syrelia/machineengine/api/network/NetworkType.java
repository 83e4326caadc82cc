// Stand-in for MachineEngine (fr.syrelia.machineengine.api): the members Mekanized calls.
package fr.syrelia.machineengine.api.network;

import net.kyori.adventure.key.Key;

/** A kind of network (energy, chemical, items...) its transports join. */
public record NetworkType(Key key, NetworkBehavior behavior) {

    public static NetworkType of(final Key id, final NetworkBehavior behavior) {
        return new NetworkType(id, behavior);
    }
}
