// Stand-in for MachineEngine: a machine's storages as seen from one side (internal to the stand-in).
package fr.syrelia.machineengine.standin;

import fr.syrelia.machineengine.api.machine.PortDefinition;
import fr.syrelia.machineengine.api.machine.PortDirection;
import fr.syrelia.machineengine.api.resource.ResourceVariant;
import fr.syrelia.machineengine.api.transfer.ResourceHandler;
import fr.syrelia.machineengine.api.transfer.StorageView;
import fr.syrelia.machineengine.api.transfer.TransactionContext;
import fr.syrelia.machineengine.api.world.RelativeSide;

import java.util.ArrayList;
import java.util.List;

/**
 * The ports open on one side: inserts go into the ports taking insertion whose filter accepts, extracts come out of
 * the ports allowing extraction; the views are those of their storages.
 */
record SideHandler(Machine machine, RelativeSide side) implements ResourceHandler {

    @Override
    public List<StorageView> views() {
        final List<StorageView> views = new ArrayList<>();
        machine.ports(side).stream().map(PortDefinition::storage).distinct()
                .forEach(storage -> views.addAll(machine.storage(storage).views()));
        return views;
    }

    @Override
    public long insert(final ResourceVariant variant, final long amount, final TransactionContext transaction) {
        long put = 0;
        for (final PortDefinition port : machine.ports(side)) {
            if (machine.portDirection(port.id()) != PortDirection.OUTPUT
                    && port.filter().test(variant, EngineTags.INSTANCE)) {
                put += machine.storage(port.storage()).insert(variant, amount - put, transaction);
            }
        }
        return put;
    }

    @Override
    public long extract(final ResourceVariant variant, final long amount, final TransactionContext transaction) {
        long taken = 0;
        for (final PortDefinition port : machine.ports(side)) {
            if (machine.portDirection(port.id()).allowsExtraction() && port.filter().test(variant, EngineTags.INSTANCE)) {
                taken += machine.storage(port.storage()).extract(variant, amount - taken, transaction);
            }
        }
        return taken;
    }

    @Override
    public boolean supportsExtraction() {
        return machine.ports(side).stream().anyMatch(port -> machine.portDirection(port.id()).allowsExtraction());
    }
}
