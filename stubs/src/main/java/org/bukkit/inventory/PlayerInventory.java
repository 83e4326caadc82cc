// Stand-in for Paper (org.bukkit.inventory): the members Mekanized calls.
package org.bukkit.inventory;

import org.jetbrains.annotations.Nullable;

/** Slots 0-8 hotbar, 9-35 main, 36-39 boots, leggings, chestplate, helmet, 40 off hand. */
public interface PlayerInventory extends Inventory {

    /** The held stack, or an empty stack. */
    ItemStack getItemInMainHand();

    void setItemInMainHand(@Nullable ItemStack stack);

    ItemStack getItemInOffHand();

    @Nullable ItemStack getHelmet();

    @Nullable ItemStack getChestplate();

    @Nullable ItemStack getLeggings();

    @Nullable ItemStack getBoots();

    void setHelmet(@Nullable ItemStack stack);

    void setBoots(@Nullable ItemStack stack);

    /** Boots, leggings, chestplate, helmet; empty ones null. */
    @Nullable ItemStack[] getArmorContents();
}
