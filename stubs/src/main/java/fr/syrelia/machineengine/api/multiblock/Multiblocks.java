// Stand-in for MachineEngine (fr.syrelia.machineengine.api): the members Mekanized calls.
package fr.syrelia.machineengine.api.multiblock;

import fr.syrelia.machineengine.api.world.WorldPosition;
import fr.syrelia.machineengine.standin.Structures;
import org.jetbrains.annotations.Nullable;

/** The formed multiblocks. */
public final class Multiblocks {

    private Multiblocks() {
    }

    /** The structure a position belongs to, or null. */
    public static @Nullable MultiblockStructure containing(final WorldPosition position) {
        return Structures.containing(position);
    }
}
