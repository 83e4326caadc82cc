// Stand-in for MachineEngine (fr.syrelia.machineengine.api): the members Mekanized calls.
package fr.syrelia.machineengine.api.paper;

import fr.syrelia.machineengine.api.item.ItemData;
import fr.syrelia.machineengine.api.item.Items;
import fr.syrelia.machineengine.api.resource.ResourceStack;
import fr.syrelia.machineengine.api.resource.ResourceVariant;
import fr.syrelia.machineengine.standin.ItemStore;
import net.kyori.adventure.key.Key;
import net.momirealms.craftengine.bukkit.api.CraftEngineItems;
import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Bukkit stacks and item resources: a stack is the item variant of its id (CraftEngine id, else the material's). */
public final class PaperItems {

    private PaperItems() {
    }

    /** A fresh stack of one of that item (vanilla or CraftEngine), or null for an unknown id. */
    public static @Nullable ItemStack itemOf(final Key itemId) {
        if (itemId.namespace().equals(Key.MINECRAFT_NAMESPACE)) {
            final Material material = Material.matchMaterial(itemId.value());
            return material == null || !material.isItem() ? null : new ItemStack(material);
        }
        return CraftEngineItems.build(net.momirealms.craftengine.core.util.Key.of(itemId.namespace(), itemId.value()), 1);
    }

    public static ResourceStack toResource(final ItemStack stack) {
        return toResource(stack, null);
    }

    /** The stack as a resource, under {@code itemId} when given; its variant carries the stack when it has data. */
    public static ResourceStack toResource(final ItemStack stack, final @Nullable Key itemId) {
        final Key id = itemId == null ? idOf(stack) : itemId;
        final ItemStack plain = itemOf(id);
        final ResourceVariant variant = stack.isEmpty() || plain != null && plain.isSimilar(stack) ? Items.variant(id)
                : new ResourceVariant(Items.ITEM, Map.of(Items.DATA, new ItemData(id),
                        ItemStore.STACK, new ItemStore.Held(stack.asQuantity(1))));
        return new ResourceStack(variant, stack.isEmpty() ? 0 : stack.getAmount());
    }

    /** A stack of {@code amount} of an item variant; null for other resources or unknown items. */
    public static @Nullable ItemStack toItemStack(final ResourceVariant variant, final int amount) {
        final ItemData data = variant.type() == Items.ITEM ? variant.components().get(Items.DATA) : null;
        final ItemStore.Held held = variant.components().get(ItemStore.STACK);
        final ItemStack stack = held != null ? held.stack().clone() : data == null ? null : itemOf(data.item());
        if (stack != null) {
            stack.setAmount(amount);
        }
        return stack;
    }

    /** The stacks holding the amount, each at most a full stack; none for 0 or a resource that is no item. */
    public static List<ItemStack> toItemStacks(final ResourceStack stack) {
        final List<ItemStack> stacks = new ArrayList<>();
        final ItemStack one = toItemStack(stack.variant(), 1);
        for (long left = stack.amount(); one != null && left > 0; ) {
            final int amount = (int) Math.min(left, one.getMaxStackSize());
            stacks.add(one.asQuantity(amount));
            left -= amount;
        }
        return stacks;
    }

    /** The CraftEngine id of a custom stack, else the material's key ({@code minecraft:air} for an empty one). */
    public static Key idOf(final ItemStack stack) {
        final net.momirealms.craftengine.core.util.Key custom = stack.isEmpty() ? null : CraftEngineItems.idOf(stack);
        if (custom != null) {
            return Key.key(custom.namespace(), custom.value());
        }
        final Material material = stack.isEmpty() ? Material.AIR : stack.getType();
        return Key.key(material.getKey().namespace(), material.getKey().value());
    }
}
