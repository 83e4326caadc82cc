// Stand-in for MachineEngine (fr.syrelia.machineengine.api): the members Mekanized calls.
package fr.syrelia.machineengine.api.transfer;

import fr.syrelia.machineengine.api.resource.ResourceVariant;
import org.jetbrains.annotations.Nullable;

/** A live view of one slot or tank. */
public interface StorageView {

    boolean isEmpty();

    @Nullable ResourceVariant variant();

    long amount();

    long capacity();
}
