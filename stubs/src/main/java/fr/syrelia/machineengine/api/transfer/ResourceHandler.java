// Stand-in for MachineEngine (fr.syrelia.machineengine.api): the members Mekanized calls.
package fr.syrelia.machineengine.api.transfer;

import fr.syrelia.machineengine.api.resource.ResourceVariant;

import java.util.List;

/** A storage (or a block's storages): inserts and extracts return what actually moved. */
public interface ResourceHandler {

    List<StorageView> views();

    long insert(ResourceVariant variant, long amount, TransactionContext transaction);

    long extract(ResourceVariant variant, long amount, TransactionContext transaction);

    boolean supportsExtraction();
}
