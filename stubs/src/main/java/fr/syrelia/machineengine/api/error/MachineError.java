// Stand-in for MachineEngine (fr.syrelia.machineengine.api): the members Mekanized calls.
package fr.syrelia.machineengine.api.error;

import fr.syrelia.machineengine.api.resource.ResourceVariant;
import org.jetbrains.annotations.Nullable;

/** Why a machine is blocked. */
public sealed interface MachineError {

    /** A resource could not be moved. */
    record TransferRejected(String message, @Nullable ResourceVariant variant) implements MachineError {
    }
}
