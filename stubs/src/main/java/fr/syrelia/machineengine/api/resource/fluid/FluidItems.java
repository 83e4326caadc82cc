// Stand-in for MachineEngine (fr.syrelia.machineengine.api): the members Mekanized calls.
package fr.syrelia.machineengine.api.resource.fluid;

import net.kyori.adventure.key.Key;

/** The items of a fluid. */
public final class FluidItems {

    private FluidItems() {
    }

    /** How a fluid is carried in a bucket. */
    public sealed interface Bucket {

        /** A bucket item of its own. */
        record Item(Key bucketItem) implements Bucket {
        }
    }
}
