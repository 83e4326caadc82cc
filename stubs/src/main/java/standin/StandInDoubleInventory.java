// Stand-in for Paper (org.bukkit.inventory): the inventory of a double chest.
package standin;

import java.util.Arrays;

import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.Nullable;

/** The slots of two chest halves end to end; every read and write goes to the half that holds the slot. */
final class StandInDoubleInventory extends StandInInventory {

    private final StandInInventory first;
    private final StandInInventory second;

    StandInDoubleInventory(final StandInInventory first, final StandInInventory second) {
        // The holder is the first half's; Paper gives a DoubleChest as the holder of a double
        // chest's inventory.
        super(first.holder, 0);
        this.first = first;
        this.second = second;
    }

    @Override
    public int getSize() {
        return first.getSize() + second.getSize();
    }

    @Override
    int storageSize() {
        return getSize();
    }

    @Override
    public @Nullable ItemStack getItem(final int slot) {
        return slot < first.getSize() ? first.getItem(slot) : second.getItem(slot - first.getSize());
    }

    @Override
    public void setItem(final int slot, final @Nullable ItemStack stack) {
        if (slot < first.getSize()) {
            first.setItem(slot, stack);
        } else {
            second.setItem(slot - first.getSize(), stack);
        }
    }

    @Override
    public @Nullable ItemStack[] getContents() {
        final ItemStack[] contents = Arrays.copyOf(first.getContents(), getSize());
        System.arraycopy(second.getContents(), 0, contents, first.getSize(), second.getSize());
        return contents;
    }

    @Override
    public void setContents(final @Nullable ItemStack[] items) {
        if (items.length > getSize()) {
            throw new IllegalArgumentException("Invalid inventory size (" + items.length + "); expected "
                    + getSize() + " or less");
        }
        final int split = Math.min(items.length, first.getSize());
        first.setContents(Arrays.copyOf(items, split));
        second.setContents(Arrays.copyOfRange(items, split, items.length));
    }

    @Override
    public void clear() {
        first.clear();
        second.clear();
    }
}
