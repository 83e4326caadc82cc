// Stand-in for MachineEngine (fr.syrelia.machineengine.api): the members Mekanized calls.
package fr.syrelia.machineengine.api.multiblock;

import fr.syrelia.machineengine.api.config.BlockOptions;
import net.kyori.adventure.key.Key;

import java.util.Map;

/** A kind of multiblock: its shape, and the capacities of its pooled storages (by storage name). */
public record MultiblockType(Key key, MultiblockShape shape, Capacities capacities) {

    /** The pooled capacities of a formed structure, given its anchor block's options. */
    @FunctionalInterface
    public interface Capacities {
        Map<String, Long> of(MultiblockStructure structure, BlockOptions options);
    }
}
