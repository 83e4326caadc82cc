// Stand-in for Paper (org.bukkit.inventory): the members Mekanized calls.
package org.bukkit.inventory;

import java.util.HashMap;

import org.jetbrains.annotations.Nullable;

/** Slots of item stacks; the stacks handed out are the ones held (changing them changes the slot). */
public interface Inventory {

    int getSize();

    @Nullable ItemStack getItem(int slot);

    void setItem(int slot, @Nullable ItemStack stack);

    /** The slots, empty ones null. */
    @Nullable ItemStack[] getContents();

    void setContents(@Nullable ItemStack[] items);

    void clear();

    /** Adds the stacks, filling similar stacks first, then empty slots; returns what did not fit by argument index. */
    HashMap<Integer, ItemStack> addItem(ItemStack... stacks);

    @Nullable InventoryHolder getHolder(boolean useSnapshot);
}
