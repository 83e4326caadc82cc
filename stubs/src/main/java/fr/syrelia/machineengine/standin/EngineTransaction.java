// Stand-in for MachineEngine: transactions over machine storages (internal to the stand-in).
package fr.syrelia.machineengine.standin;

import fr.syrelia.machineengine.api.machine.WakeReason;
import fr.syrelia.machineengine.api.transfer.Transaction;
import fr.syrelia.machineengine.api.transfer.TransactionContext;
import org.jetbrains.annotations.Nullable;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Moves apply at once and each slot's first state is journalled: closing without {@link #commit()} puts it back. A
 * nested one hands its journal to the outer one, whose commit wakes the machines whose storages changed.
 */
public final class EngineTransaction implements Transaction {

    private static @Nullable EngineTransaction open;

    private final @Nullable EngineTransaction outer;
    private final Map<Slot, Slot.State> before = new LinkedHashMap<>();
    private final Map<Object, Runnable> undo = new LinkedHashMap<>();
    private boolean committed;
    private boolean closed;

    private EngineTransaction(final @Nullable EngineTransaction outer) {
        this.outer = outer;
    }

    /** Opens a transaction, nested in the one open, if any. */
    public static Transaction openOuter() {
        open = new EngineTransaction(open);
        return open;
    }

    /** Notes the slot's state before a move made in {@code transaction}. */
    static void record(final TransactionContext transaction, final Slot slot) {
        if (transaction instanceof EngineTransaction engine && !engine.closed) {
            engine.before.putIfAbsent(slot, slot.state());
        }
    }

    /** Notes how to put something outside the machines (e.g. an inventory) back, once per thing. */
    static void undo(final TransactionContext transaction, final Object thing, final Runnable restore) {
        if (transaction instanceof EngineTransaction engine && !engine.closed) {
            engine.undo.putIfAbsent(thing, restore);
        }
    }

    @Override
    public void commit() {
        committed = true;
        close();
    }

    @Override
    public void close() {
        if (closed) {
            return;
        }
        closed = true;
        if (open == this) {
            open = outer;
        }
        if (!committed) {
            before.forEach(Slot::restore);
            undo.values().forEach(Runnable::run);
        } else if (outer != null && !outer.closed) {
            before.forEach(outer.before::putIfAbsent);
            undo.forEach(outer.undo::putIfAbsent);
        } else {
            before.forEach((slot, state) -> {
                if (slot.amount() == 0) {
                    slot.set(null, 0);
                }
                if (slot.amount() != state.amount()) {
                    slot.storage().changed(slot.amount() > state.amount()
                            ? WakeReason.RESOURCE_INSERTED : WakeReason.RESOURCE_EXTRACTED);
                }
            });
        }
    }
}
