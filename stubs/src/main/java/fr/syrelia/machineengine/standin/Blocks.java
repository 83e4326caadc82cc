// Stand-in for MachineEngine: changes to placed machine blocks (internal to the stand-in).
package fr.syrelia.machineengine.standin;

import fr.syrelia.machineengine.api.network.TransportSideMode;
import fr.syrelia.machineengine.api.paper.MachineBlocks;
import fr.syrelia.machineengine.api.world.Direction;
import fr.syrelia.machineengine.api.world.WorldPosition;
import net.kyori.adventure.key.Key;
import org.jetbrains.annotations.Nullable;

/** Transport sides and machine replacement, on the machine runtime. */
public final class Blocks implements MachineBlocks {

    public static final Blocks INSTANCE = new Blocks();

    private Blocks() {
    }

    @Override
    public @Nullable TransportSideMode cycleTransportSide(final WorldPosition position, final Direction side) {
        return Transports.cycle(position, side);
    }

    @Override
    public boolean replaceBlock(final WorldPosition position, final Key newMachineType) {
        return MachineRuntime.replace(position, newMachineType);
    }
}
