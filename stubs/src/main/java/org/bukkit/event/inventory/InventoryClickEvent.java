// Stand-in for Paper (org.bukkit.event): the members Mekanized calls.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.CancellableEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.Nullable;

/**
 * A click on a raw slot of an open view: raw slots below the top inventory's size are the top's, the next 27 the
 * player's main slots 9-35, the last 9 the hotbar.
 */
public class InventoryClickEvent extends CancellableEvent {

    private final InventoryView view;
    private final int rawSlot;
    private final boolean rightClick;
    private final boolean shiftClick;

    public InventoryClickEvent(final InventoryView view, final int rawSlot, final boolean rightClick,
                               final boolean shiftClick) {
        this.view = view;
        this.rawSlot = rawSlot;
        this.rightClick = rightClick;
        this.shiftClick = shiftClick;
    }

    /** The top inventory. */
    public Inventory getInventory() {
        return view.getTopInventory();
    }

    public HumanEntity getWhoClicked() {
        return view.getPlayer();
    }

    public int getRawSlot() {
        return rawSlot;
    }

    public @Nullable Inventory getClickedInventory() {
        return rawSlot < 0 ? null : rawSlot < getInventory().getSize() ? getInventory() : view.getBottomInventory();
    }

    /** The slot of the clicked inventory. */
    public int getSlot() {
        final int top = getInventory().getSize();
        if (rawSlot < top) {
            return rawSlot;
        }
        final int bottom = rawSlot - top;
        return bottom < 27 ? bottom + 9 : bottom - 27;
    }

    public @Nullable ItemStack getCurrentItem() {
        final Inventory clicked = getClickedInventory();
        return clicked == null ? null : clicked.getItem(getSlot());
    }

    public void setCurrentItem(final @Nullable ItemStack stack) {
        getClickedInventory().setItem(getSlot(), stack);
    }

    public boolean isRightClick() {
        return rightClick;
    }

    public boolean isShiftClick() {
        return shiftClick;
    }
}
