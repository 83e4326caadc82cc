// Stand-in for MachineEngine: the resources item variants hold (internal to the stand-in).
package fr.syrelia.machineengine.standin;

import fr.syrelia.machineengine.api.item.ItemResources;
import fr.syrelia.machineengine.api.paper.PaperItemResources;
import fr.syrelia.machineengine.api.paper.PaperItems;
import fr.syrelia.machineengine.api.resource.ComponentKey;
import fr.syrelia.machineengine.api.resource.ResourceVariant;
import net.kyori.adventure.key.Key;
import org.bukkit.inventory.ItemStack;

import java.util.HashMap;
import java.util.Map;

/**
 * An item variant carries the amounts its stack held (component {@code machineengine:resources}, absent when it
 * holds nothing), so items moved through machines keep their charge; capacities are those of the item's stack.
 */
public final class ItemStore implements ItemResources.Store {

    public static final ItemStore INSTANCE = new ItemStore();
    public static final ComponentKey<Amounts> AMOUNTS = new ComponentKey<>(Key.key("machineengine", "resources"),
            Amounts.class);

    /** The amounts by resource id (none zero). */
    public record Amounts(Map<Key, Long> values) {
    }

    private ItemStore() {
    }

    @Override
    public long amount(final ResourceVariant item, final Key resource) {
        final Amounts amounts = item.components().get(AMOUNTS);
        return amounts == null ? 0 : amounts.values().getOrDefault(Key.key(resource.namespace(), resource.value()), 0L);
    }

    @Override
    public long capacity(final ResourceVariant item, final Key resource) {
        final ItemStack stack = PaperItems.toItemStack(item, 1);
        return stack == null ? 0 : PaperItemResources.capacity(stack, resource);
    }

    @Override
    public ResourceVariant withAmount(final ResourceVariant item, final Key resource, final long amount) {
        final Amounts held = item.components().get(AMOUNTS);
        final Map<Key, Long> values = new HashMap<>(held == null ? Map.of() : held.values());
        if (amount > 0) {
            values.put(Key.key(resource.namespace(), resource.value()), amount);
        } else {
            values.remove(Key.key(resource.namespace(), resource.value()));
        }
        final Map<ComponentKey<?>, Object> components = new HashMap<>(item.components().values());
        if (values.isEmpty()) {
            components.remove(AMOUNTS);
        } else {
            components.put(AMOUNTS, new Amounts(Map.copyOf(values)));
        }
        return new ResourceVariant(item.type(), components);
    }
}
