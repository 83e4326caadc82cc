// Stand-in for MachineEngine (fr.syrelia.machineengine.api): the members Mekanized calls.
package fr.syrelia.machineengine.api.paper;

import fr.syrelia.machineengine.api.network.TransportSideMode;
import fr.syrelia.machineengine.api.world.Direction;
import fr.syrelia.machineengine.api.world.WorldPosition;
import fr.syrelia.machineengine.standin.Blocks;
import fr.syrelia.machineengine.standin.Engine;
import net.kyori.adventure.key.Key;
import org.jetbrains.annotations.Nullable;

/** Changes to placed machine blocks. */
public interface MachineBlocks {

    /** The blocks, or null while the engine is not enabled. */
    static @Nullable MachineBlocks current() {
        return Engine.isEnabled() ? Blocks.INSTANCE : null;
    }

    /** Moves a transport's side to its next mode; null where there is no transport side to cycle. */
    @Nullable TransportSideMode cycleTransportSide(WorldPosition position, Direction side);

    /** Replaces the machine by one of another type, contents kept; false when the machine is busy or absent. */
    boolean replaceBlock(WorldPosition position, Key newMachineType);
}
