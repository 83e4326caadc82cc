// Stand-in for MachineEngine: one slot of a machine storage (internal to the stand-in).
package fr.syrelia.machineengine.standin;

import fr.syrelia.machineengine.api.resource.ResourceVariant;
import fr.syrelia.machineengine.api.transfer.StorageView;
import org.jetbrains.annotations.Nullable;

/** A live view of one slot: one variant up to the storage's capacity; an emptied slot shows its variant until committed. */
public final class Slot implements StorageView {

    record State(@Nullable ResourceVariant variant, long amount) {
    }

    private final Storage storage;
    private @Nullable ResourceVariant variant;
    private long amount;

    Slot(final Storage storage) {
        this.storage = storage;
    }

    Storage storage() {
        return storage;
    }

    State state() {
        return new State(variant, amount);
    }

    void restore(final State state) {
        variant = state.variant();
        amount = state.amount();
    }

    /** Sets the slot (an amount of 0 empties it: its variant goes once the move is committed). */
    void set(final @Nullable ResourceVariant variant, final long amount) {
        this.amount = amount;
        if (amount > 0 || variant == null) {
            this.variant = variant;
        }
    }

    @Override
    public boolean isEmpty() {
        return amount == 0;
    }

    @Override
    public @Nullable ResourceVariant variant() {
        return variant;
    }

    @Override
    public long amount() {
        return amount;
    }

    @Override
    public long capacity() {
        return storage.capacity();
    }

    @Override
    public String toString() {
        return amount + " " + variant;
    }
}
