// Stand-in for Paper (org.bukkit.inventory): an inventory of slots holding live stacks.
package standin;

import java.util.Arrays;
import java.util.HashMap;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.Nullable;

/** Slots of stacks; an empty stack reads as null. */
public class StandInInventory implements Inventory {

    @Nullable InventoryHolder holder;
    final ItemStack[] slots;

    public StandInInventory(final @Nullable InventoryHolder holder, final int size) {
        this.holder = holder;
        this.slots = new ItemStack[size];
    }

    @Override
    public int getSize() {
        return slots.length;
    }

    @Override
    public @Nullable ItemStack getItem(final int slot) {
        final ItemStack stack = slots[slot];
        if (stack != null && stack.isEmpty()) {
            slots[slot] = null;
            return null;
        }
        return stack;
    }

    @Override
    public void setItem(final int slot, final @Nullable ItemStack stack) {
        // Keeps the caller's stack object; Paper stores a copy, so changing the stack after
        // setItem changes the slot here but not there.
        slots[slot] = stack == null || stack.isEmpty() ? null : stack;
    }

    @Override
    public @Nullable ItemStack[] getContents() {
        final ItemStack[] contents = new ItemStack[slots.length];
        for (int slot = 0; slot < slots.length; slot++) {
            contents[slot] = getItem(slot);
        }
        return contents;
    }

    @Override
    public void setContents(final @Nullable ItemStack[] items) {
        if (items.length > slots.length) {
            throw new IllegalArgumentException("Invalid inventory size (" + items.length + "); expected "
                    + slots.length + " or less");
        }
        Arrays.fill(slots, null);
        for (int slot = 0; slot < items.length; slot++) {
            setItem(slot, items[slot]);
        }
    }

    @Override
    public void clear() {
        Arrays.fill(slots, null);
    }

    /** The slots {@link #addItem} fills. */
    int storageSize() {
        return slots.length;
    }

    @Override
    public HashMap<Integer, ItemStack> addItem(final ItemStack... stacks) {
        final HashMap<Integer, ItemStack> left = new HashMap<>();
        for (int index = 0; index < stacks.length; index++) {
            final ItemStack stack = stacks[index];
            int remaining = stack.getAmount();
            for (int slot = 0; slot < storageSize() && remaining > 0; slot++) {
                final ItemStack here = getItem(slot);
                if (here != null && here.isSimilar(stack)) {
                    // Only the item's max stack size limits a slot; Paper also caps each slot at
                    // the inventory's max stack size.
                    final int moved = Math.min(remaining, Math.max(0, here.getMaxStackSize() - here.getAmount()));
                    here.setAmount(here.getAmount() + moved);
                    remaining -= moved;
                }
            }
            for (int slot = 0; slot < storageSize() && remaining > 0; slot++) {
                if (getItem(slot) == null) {
                    final int moved = Math.min(remaining, stack.getMaxStackSize());
                    setItem(slot, stack.asQuantity(moved));
                    remaining -= moved;
                }
            }
            if (remaining > 0) {
                left.put(index, stack.asQuantity(remaining));
            }
        }
        return left;
    }

    @Override
    public @Nullable InventoryHolder getHolder(final boolean useSnapshot) {
        return holder;
    }
}
