// Stand-in for MachineEngine: a machine's block options (internal to the stand-in).
package fr.syrelia.machineengine.standin;

import fr.syrelia.machineengine.api.config.BlockOptions;
import fr.syrelia.machineengine.api.config.ConfigKey;
import fr.syrelia.machineengine.api.machine.MachineType;

/** The block's options; a port rate the block does not set is the port definition's, else the fallback. */
record MachineOptions(BlockOptions block, MachineType type) implements BlockOptions {

    @Override
    public <T> T get(final ConfigKey<T> key) {
        return block.get(key);
    }

    @Override
    public long portRate(final String portId, final long fallback) {
        final long defined = type.ports().stream().filter(port -> port.id().equals(portId)
                && port.ratePerTick() != Long.MAX_VALUE).mapToLong(port -> port.ratePerTick()).findFirst().orElse(fallback);
        return block.portRate(portId, defined);
    }
}
