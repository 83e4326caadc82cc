// Stand-in for MachineEngine: a vanilla container beside a machine as a resource handler (internal to the stand-in).
package fr.syrelia.machineengine.standin;

import fr.syrelia.machineengine.api.paper.PaperItems;
import fr.syrelia.machineengine.api.resource.ResourceVariant;
import fr.syrelia.machineengine.api.transfer.ResourceHandler;
import fr.syrelia.machineengine.api.transfer.StorageView;
import fr.syrelia.machineengine.api.transfer.TransactionContext;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;

/** The inventory's slots as live views; moves change the inventory at once and a rollback puts its contents back. */
record ContainerHandler(Inventory inventory) implements ResourceHandler {

    /** An emptied slot's view still shows the variant it last showed, as moves only count once committed. */
    private static final class View implements StorageView {

        private final Inventory inventory;
        private final int slot;
        private @Nullable ResourceVariant seen;

        View(final Inventory inventory, final int slot) {
            this.inventory = inventory;
            this.slot = slot;
        }

        int slot() {
            return slot;
        }

        private @Nullable ItemStack stack() {
            final ItemStack stack = inventory.getItem(slot);
            return stack == null || stack.isEmpty() ? null : stack;
        }

        @Override
        public boolean isEmpty() {
            return stack() == null;
        }

        @Override
        public @Nullable ResourceVariant variant() {
            final ItemStack stack = stack();
            return stack == null ? seen : (seen = PaperItems.toResource(stack).variant());
        }

        @Override
        public long amount() {
            final ItemStack stack = stack();
            return stack == null ? 0 : stack.getAmount();
        }

        @Override
        public long capacity() {
            final ItemStack stack = stack();
            return stack == null ? 64 : stack.getMaxStackSize();
        }
    }

    @Override
    public List<StorageView> views() {
        final List<StorageView> views = new ArrayList<>();
        for (int slot = 0; slot < inventory.getSize(); slot++) {
            views.add(new View(inventory, slot));
        }
        return views;
    }

    @Override
    public long insert(final ResourceVariant variant, final long amount, final TransactionContext transaction) {
        final ItemStack one = PaperItems.toItemStack(variant, 1);
        if (one == null || amount <= 0) {
            return 0;
        }
        keep(transaction);
        long left = amount;
        for (final boolean empty : new boolean[]{false, true}) {
            for (int slot = 0; slot < inventory.getSize() && left > 0; slot++) {
                final ItemStack stack = inventory.getItem(slot);
                final boolean free = stack == null || stack.isEmpty();
                if (empty ? free : !free && one.isSimilar(stack)) {
                    final int has = free ? 0 : stack.getAmount();
                    final int put = (int) Math.min(left, one.getMaxStackSize() - has);
                    if (put > 0) {
                        inventory.setItem(slot, one.asQuantity(has + put));
                        left -= put;
                    }
                }
            }
        }
        return amount - left;
    }

    @Override
    public long extract(final ResourceVariant variant, final long amount, final TransactionContext transaction) {
        keep(transaction);
        long left = Math.max(0, amount);
        for (final StorageView view : views()) {
            if (left > 0 && variant.equals(view.variant())) {
                final ItemStack stack = inventory.getItem(((View) view).slot());
                final int take = (int) Math.min(left, stack.getAmount());
                inventory.setItem(((View) view).slot(), take == stack.getAmount() ? null : stack.asQuantity(stack.getAmount() - take));
                left -= take;
            }
        }
        return Math.max(0, amount) - left;
    }

    @Override
    public boolean supportsExtraction() {
        return true;
    }

    private void keep(final TransactionContext transaction) {
        final ItemStack[] contents = inventory.getContents().clone();
        for (int i = 0; i < contents.length; i++) {
            contents[i] = contents[i] == null ? null : contents[i].clone();
        }
        EngineTransaction.undo(transaction, inventory, () -> inventory.setContents(contents));
    }
}
