// Stand-in for CraftEngine (net.momirealms.craftengine.bukkit): the members Mekanized calls.
package net.momirealms.craftengine.bukkit.api;

import net.momirealms.craftengine.bukkit.item.BukkitItem;
import net.momirealms.craftengine.core.item.ItemDefinition;
import net.momirealms.craftengine.core.util.Key;
import net.momirealms.craftengine.libraries.nbt.StringTag;
import net.momirealms.craftengine.standin.Packs;
import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.Nullable;

/** The custom items of the loaded packs. */
public final class CraftEngineItems {

    private CraftEngineItems() {
    }

    /** The custom item {@code id}, or null when no pack has it. */
    public static @Nullable ItemDefinition byId(Key id) {
        return Packs.item(id);
    }

    /** A new stack of {@code amount} of the custom item {@code id}, or null when no pack has it. */
    public static @Nullable ItemStack build(Key id, int amount) {
        ItemDefinition definition = Packs.item(id);
        Material material = definition == null ? null : Material.matchMaterial(definition.material());
        if (material == null) {
            return null;
        }
        ItemStack stack = new ItemStack(material, amount);
        new BukkitItem(stack).setSparrowTag(new StringTag(id.toString()), BukkitItem.ID);
        return stack;
    }

    /** The custom item id of {@code stack}, or null when it is a vanilla stack. */
    public static @Nullable Key idOf(ItemStack stack) {
        return new BukkitItem(stack).customId();
    }
}
