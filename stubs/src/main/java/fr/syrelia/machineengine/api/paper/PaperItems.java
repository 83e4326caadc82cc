// Stand-in for MachineEngine (fr.syrelia.machineengine.api): the members Mekanized calls.
package fr.syrelia.machineengine.api.paper;

import fr.syrelia.machineengine.api.resource.ResourceStack;
import fr.syrelia.machineengine.api.resource.ResourceVariant;
import net.kyori.adventure.key.Key;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.Nullable;

import java.util.List;

/** Bukkit item stacks and item resources, both ways. */
public final class PaperItems {

    private PaperItems() {
    }

    /** A fresh stack of the item id, or null for an unknown id. */
    public static @Nullable ItemStack itemOf(final Key itemId) {
        throw new UnsupportedOperationException("part 3");
    }

    public static ResourceStack toResource(final ItemStack stack) {
        throw new UnsupportedOperationException("part 3");
    }

    public static ResourceStack toResource(final ItemStack stack, final @Nullable Key itemId) {
        throw new UnsupportedOperationException("part 3");
    }

    public static @Nullable ItemStack toItemStack(final ResourceVariant variant, final int amount) {
        throw new UnsupportedOperationException("part 3");
    }

    /** Stacks of at most the max stack size; none for 0. */
    public static List<ItemStack> toItemStacks(final ResourceStack stack) {
        throw new UnsupportedOperationException("part 3");
    }

    /** The item id of any stack, air included. */
    public static Key idOf(final ItemStack stack) {
        throw new UnsupportedOperationException("part 3");
    }
}
