// Stand-in for MachineEngine (fr.syrelia.machineengine.api): the members Mekanized calls.
package fr.syrelia.machineengine.api.network;

import fr.syrelia.machineengine.api.resource.match.ResourcePredicate;
import net.kyori.adventure.key.Key;

/** A transport block (cable, tube, pipe): its network, rate per tick and what it carries. Its id is its block's id. */
public record TransportType(Key key, NetworkType network, long ratePerTick, ResourcePredicate filter) {

    public static TransportType of(final Key id, final NetworkType network, final long ratePerTick,
                                   final ResourcePredicate filter) {
        return new TransportType(id, network, ratePerTick, filter);
    }
}
