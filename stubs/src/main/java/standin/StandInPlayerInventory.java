// Stand-in for Paper (org.bukkit.inventory): a player's inventory.
package standin;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.jetbrains.annotations.Nullable;

/** 41 slots: 0-8 hotbar, 9-35 main, 36 boots, 37 leggings, 38 chestplate, 39 helmet, 40 off hand. */
public final class StandInPlayerInventory extends StandInInventory implements PlayerInventory {

    private static final int BOOTS = 36;
    private static final int LEGGINGS = 37;
    private static final int CHESTPLATE = 38;
    private static final int HELMET = 39;
    private static final int OFF_HAND = 40;

    /**
     * The selected hotbar slot. It starts at 0 and nothing in this class changes it, so the main
     * hand is always slot 0, whereas Paper follows the slot the player selects.
     */
    private int held;

    StandInPlayerInventory(final Player player) {
        super(player, 41);
    }

    @Override
    int storageSize() {
        return 36;
    }

    private ItemStack orEmpty(final int slot) {
        final ItemStack stack = getItem(slot);
        return stack == null ? ItemStack.empty() : stack;
    }

    @Override
    public ItemStack getItemInMainHand() {
        return orEmpty(held);
    }

    @Override
    public void setItemInMainHand(final @Nullable ItemStack stack) {
        setItem(held, stack);
    }

    @Override
    public ItemStack getItemInOffHand() {
        return orEmpty(OFF_HAND);
    }

    @Override
    public @Nullable ItemStack getHelmet() {
        return getItem(HELMET);
    }

    @Override
    public @Nullable ItemStack getChestplate() {
        return getItem(CHESTPLATE);
    }

    @Override
    public @Nullable ItemStack getLeggings() {
        return getItem(LEGGINGS);
    }

    @Override
    public @Nullable ItemStack getBoots() {
        return getItem(BOOTS);
    }

    @Override
    public void setHelmet(final @Nullable ItemStack stack) {
        setItem(HELMET, stack);
    }

    @Override
    public void setBoots(final @Nullable ItemStack stack) {
        setItem(BOOTS, stack);
    }

    @Override
    public @Nullable ItemStack[] getArmorContents() {
        return new ItemStack[] {getBoots(), getLeggings(), getChestplate(), getHelmet()};
    }
}
