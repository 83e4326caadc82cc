// Stand-in for MachineEngine (fr.syrelia.machineengine.api): the members Mekanized calls.
package fr.syrelia.machineengine.api.item;

import fr.syrelia.machineengine.api.machine.MachineContext;
import fr.syrelia.machineengine.api.paper.PaperItemResources;
import fr.syrelia.machineengine.api.paper.PaperItems;
import fr.syrelia.machineengine.api.resource.ResourceType;
import fr.syrelia.machineengine.api.resource.ResourceVariant;
import fr.syrelia.machineengine.api.resource.match.ResourcePredicate;
import fr.syrelia.machineengine.api.transfer.ResourceHandler;
import fr.syrelia.machineengine.api.transfer.StorageView;
import fr.syrelia.machineengine.api.transfer.Transaction;
import net.kyori.adventure.key.Key;
import org.bukkit.inventory.ItemStack;

import java.util.List;

/** Resources stored inside items (charging, discharging). */
public final class ItemResources {

    /** How item variants hold resources (the Paper side sets it); none hold any until then. */
    public interface Store {
        long amount(ResourceVariant item, Key resource);

        long capacity(ResourceVariant item, Key resource);

        /** The same item holding {@code amount} of the resource. */
        ResourceVariant withAmount(ResourceVariant item, Key resource, long amount);
    }

    private static Store store = new Store() {
        @Override
        public long amount(final ResourceVariant item, final Key resource) {
            return 0;
        }

        @Override
        public long capacity(final ResourceVariant item, final Key resource) {
            return 0;
        }

        @Override
        public ResourceVariant withAmount(final ResourceVariant item, final Key resource, final long amount) {
            return item;
        }
    };

    private ItemResources() {
    }

    public static void store(final Store itemStore) {
        store = itemStore;
    }

    /** Accepts items that can store the resource. */
    public static ResourcePredicate holds(final ResourceType type) {
        return (variant, tags) -> {
            final ItemData data = variant.type() == Items.ITEM ? variant.components().get(Items.DATA) : null;
            final ItemStack stack = data == null ? null : PaperItems.itemOf(data.item());
            if (stack != null) {
                for (final ResourceItem holder : PaperItemResources.behaviors(stack)) {
                    if (holder.resource().equals(type.key())) {
                        return true;
                    }
                }
            }
            return false;
        };
    }

    /**
     * Moves up to maxAmount between the items of itemStorage (one item at a time) and tankStorage: out of the items
     * when {@code fromItems}, else into them; returns the amount moved.
     */
    public static long transfer(final MachineContext context, final String itemStorage, final String tankStorage,
                                final ResourceType type, final long maxAmount, final boolean fromItems) {
        final ResourceHandler items = context.storage(itemStorage);
        final ResourceHandler tank = context.storage(tankStorage);
        final Key resource = type.key();
        long moved = 0;
        for (final StorageView view : List.copyOf(items.views())) {
            final ResourceVariant item = view.variant();
            if (moved >= maxAmount || item == null) {
                continue;
            }
            final long held = store.amount(item, resource);
            final long wanted = Math.min(maxAmount - moved, fromItems ? held : store.capacity(item, resource) - held);
            if (wanted <= 0) {
                continue;
            }
            try (Transaction transaction = context.transactions().openOuter()) {
                final long step = fromItems ? tank.insert(type.variant(), wanted, transaction)
                        : tank.extract(type.variant(), wanted, transaction);
                final ResourceVariant changed = store.withAmount(item, resource, fromItems ? held - step : held + step);
                if (step > 0 && items.extract(item, 1, transaction) == 1 && items.insert(changed, 1, transaction) == 1) {
                    transaction.commit();
                    moved += step;
                }
            }
        }
        return moved;
    }
}
