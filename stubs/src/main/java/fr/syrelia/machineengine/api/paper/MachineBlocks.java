// Stand-in for MachineEngine (fr.syrelia.machineengine.api): the members Mekanized calls.
package fr.syrelia.machineengine.api.paper;

import fr.syrelia.machineengine.api.network.TransportSideMode;
import fr.syrelia.machineengine.api.world.Direction;
import fr.syrelia.machineengine.api.world.WorldPosition;
import fr.syrelia.machineengine.standin.Engine;
import net.kyori.adventure.key.Key;
import org.jetbrains.annotations.Nullable;

/** The machine blocks of the server. */
public interface MachineBlocks {

    /** The engine's machine blocks, or null while there are none. */
    static @Nullable MachineBlocks current() {
        return Engine.machineBlocks();
    }

    /** Cycles a transport's side mode; null where there is no transport side there. */
    @Nullable TransportSideMode cycleTransportSide(WorldPosition position, Direction side);

    /** Replaces the machine by one of another type; false when the machine is busy. */
    boolean replaceBlock(WorldPosition position, Key newMachineType);
}
