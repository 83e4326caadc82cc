// Stand-in for Paper (org.bukkit.inventory): the members Mekanized calls.
package org.bukkit.inventory;

import java.util.Objects;
import java.util.function.Consumer;

import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.meta.ItemMeta;
import org.jetbrains.annotations.Nullable;
import standin.ItemCodec;
import standin.StandInItemMeta;

/** A stack of one material with an amount and optional meta. */
public class ItemStack implements Cloneable {

    private Material type;
    private int amount;
    private @Nullable ItemMeta meta;

    public ItemStack(final Material type) {
        this(type, 1);
    }

    public ItemStack(final Material type, final int amount) {
        this.type = type;
        this.amount = amount;
    }

    public static ItemStack empty() {
        return new ItemStack(Material.AIR, 0);
    }

    public static ItemStack deserializeBytes(final byte[] bytes) {
        return ItemCodec.decode(bytes);
    }

    public byte[] serializeAsBytes() {
        // JSON text here, not Paper's binary item format.
        return ItemCodec.encode(this);
    }

    public Material getType() {
        return type;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(final int amount) {
        this.amount = amount;
    }

    public boolean isEmpty() {
        return type.isAir() || amount <= 0;
    }

    public int getMaxStackSize() {
        return type.getMaxStackSize();
    }

    public ItemStack asQuantity(final int amount) {
        final ItemStack copy = clone();
        copy.amount = amount;
        return copy;
    }

    public boolean hasItemMeta() {
        return meta != null && !meta.equals(new StandInItemMeta());
    }

    /** A copy of the meta; changes stick once passed to {@link #setItemMeta}. */
    public ItemMeta getItemMeta() {
        // Air gets a blank meta here, where Paper gives null.
        return meta == null ? new StandInItemMeta() : meta.clone();
    }

    public boolean setItemMeta(final @Nullable ItemMeta meta) {
        this.meta = meta == null ? null : meta.clone();
        // Always true here; Paper returns false when the material cannot take the meta.
        return true;
    }

    /** Changes this stack's meta in place. */
    public boolean editMeta(final Consumer<? super ItemMeta> editor) {
        if (meta == null) {
            meta = new StandInItemMeta();
        }
        editor.accept(meta);
        return true;
    }

    public int getEnchantmentLevel(final Enchantment enchantment) {
        return meta == null ? 0 : meta.getEnchants().getOrDefault(enchantment, 0);
    }

    public void addUnsafeEnchantment(final Enchantment enchantment, final int level) {
        editMeta(edited -> edited.addEnchant(enchantment, level, true));
    }

    /** Same material and meta, whatever the amounts. */
    public boolean isSimilar(final @Nullable ItemStack other) {
        return other != null && type == other.type && getItemMeta().equals(other.getItemMeta());
    }

    @Override
    public ItemStack clone() {
        final ItemStack copy = new ItemStack(type, amount);
        copy.meta = meta == null ? null : meta.clone();
        return copy;
    }

    @Override
    public boolean equals(final Object other) {
        return other instanceof ItemStack that && amount == that.amount && isSimilar(that);
    }

    @Override
    public int hashCode() {
        // Meta is left out of the hash here, unlike Paper; equal stacks still hash alike.
        return Objects.hash(type, amount);
    }

    @Override
    public String toString() {
        return "ItemStack{" + type + " x " + amount + (hasItemMeta() ? ", " + meta : "") + "}";
    }
}
