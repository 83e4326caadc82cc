// Stand-in for MachineEngine: a machine storage, slots or a tank (internal to the stand-in).
package fr.syrelia.machineengine.standin;

import fr.syrelia.machineengine.api.machine.StorageDefinition;
import fr.syrelia.machineengine.api.machine.WakeReason;
import fr.syrelia.machineengine.api.resource.ResourceVariant;
import fr.syrelia.machineengine.api.transfer.ResourceHandler;
import fr.syrelia.machineengine.api.transfer.StorageView;
import fr.syrelia.machineengine.api.transfer.TransactionContext;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The slots of one {@link StorageDefinition}: inserts fill like slots, then empty ones, up to the capacity. */
public final class Storage implements ResourceHandler {

    private final Machine owner;
    private final StorageDefinition definition;
    private final List<StorageView> views;

    Storage(final Machine owner, final StorageDefinition definition) {
        this.owner = owner;
        this.definition = definition;
        final List<StorageView> slots = new ArrayList<>();
        for (int i = 0; i < definition.slots(); i++) {
            slots.add(new Slot(this));
        }
        this.views = Collections.unmodifiableList(slots);
    }

    public long capacity() {
        final Long pooled = Structures.capacity(owner.position(), definition.id());
        if (pooled != null) {
            return pooled;
        }
        return definition.capacityModifier() == null ? definition.capacity()
                : owner.modified(definition.capacityModifier(), definition.capacity());
    }

    public boolean accepts(final ResourceVariant variant) {
        return definition.filter().test(variant, EngineTags.INSTANCE);
    }

    /** Tells the owner its stock changed (a committed move). */
    void changed(final WakeReason reason) {
        owner.stockChanged(reason);
    }

    @Override
    public List<StorageView> views() {
        return views;
    }

    @Override
    public long insert(final ResourceVariant variant, final long amount, final TransactionContext transaction) {
        if (amount <= 0 || !accepts(variant)) {
            return 0;
        }
        final long capacity = capacity();
        long left = amount;
        for (final boolean empty : new boolean[]{false, true}) {
            for (final StorageView view : views) {
                final Slot slot = (Slot) view;
                if (left > 0 && (empty ? slot.isEmpty() : variant.equals(slot.variant()))) {
                    final long put = Math.min(left, capacity - slot.amount());
                    if (put > 0) {
                        EngineTransaction.record(transaction, slot);
                        slot.set(variant, slot.amount() + put);
                        left -= put;
                    }
                }
            }
        }
        return amount - left;
    }

    @Override
    public long extract(final ResourceVariant variant, final long amount, final TransactionContext transaction) {
        long left = Math.max(0, amount);
        for (final StorageView view : views) {
            final Slot slot = (Slot) view;
            if (left > 0 && variant.equals(slot.variant())) {
                final long take = Math.min(left, slot.amount());
                EngineTransaction.record(transaction, slot);
                slot.set(variant, slot.amount() - take);
                left -= take;
            }
        }
        return Math.max(0, amount) - left;
    }

    @Override
    public boolean supportsExtraction() {
        return true;
    }

    @Override
    public String toString() {
        return definition.id() + views;
    }
}
