// Stand-in for MachineEngine: the item stacks behind item variants (internal to the stand-in).
package fr.syrelia.machineengine.standin;

import fr.syrelia.machineengine.api.item.ItemData;
import fr.syrelia.machineengine.api.item.ItemResources;
import fr.syrelia.machineengine.api.item.Items;
import fr.syrelia.machineengine.api.paper.PaperItemResources;
import fr.syrelia.machineengine.api.paper.PaperItems;
import fr.syrelia.machineengine.api.resource.ComponentKey;
import fr.syrelia.machineengine.api.resource.ResourceVariant;
import net.kyori.adventure.key.Key;
import org.bukkit.inventory.ItemStack;

/** An item variant whose stack differs from a fresh one carries a copy (component {@code machineengine:stack}). */
public final class ItemStore implements ItemResources.Store {

    public static final ItemStore INSTANCE = new ItemStore();
    public static final ComponentKey<Held> STACK = new ComponentKey<>(Key.key("machineengine", "stack"), Held.class);

    /** One item's stack; equal to another of the same material and meta. */
    public record Held(ItemStack stack) {

        @Override
        public boolean equals(final Object other) {
            return other instanceof Held held && held.stack.isSimilar(stack);
        }

        @Override
        public int hashCode() {
            return stack.getType().hashCode();
        }
    }

    private ItemStore() {
    }

    @Override
    public long amount(final ResourceVariant item, final Key resource) {
        final ItemStack stack = PaperItems.toItemStack(item, 1);
        return stack == null ? 0 : PaperItemResources.amount(stack, resource);
    }

    @Override
    public long capacity(final ResourceVariant item, final Key resource) {
        final ItemStack stack = PaperItems.toItemStack(item, 1);
        return stack == null ? 0 : PaperItemResources.capacity(stack, resource);
    }

    @Override
    public ResourceVariant withAmount(final ResourceVariant item, final Key resource, final long amount) {
        final ItemStack stack = PaperItems.toItemStack(item, 1);
        if (stack == null) {
            return item;
        }
        PaperItemResources.withAmount(stack, resource, amount);
        final ItemData data = item.components().get(Items.DATA);
        return PaperItems.toResource(stack, data == null ? null : data.item()).variant();
    }
}
