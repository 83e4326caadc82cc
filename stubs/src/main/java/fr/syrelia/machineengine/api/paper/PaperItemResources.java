// Stand-in for MachineEngine (fr.syrelia.machineengine.api): the members Mekanized calls.
package fr.syrelia.machineengine.api.paper;

import fr.syrelia.machineengine.api.item.ItemCapacityModifier;
import fr.syrelia.machineengine.api.item.ResourceItem;
import fr.syrelia.machineengine.standin.ResourceItemBehavior;
import net.kyori.adventure.key.Key;
import net.momirealms.craftengine.bukkit.api.BukkitAdaptor;
import net.momirealms.craftengine.core.item.Item;
import net.momirealms.craftengine.libraries.nbt.LongTag;
import net.momirealms.craftengine.libraries.nbt.NumericTag;
import org.bukkit.NamespacedKey;
import org.bukkit.inventory.ItemStack;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import java.util.function.Function;

/**
 * Resources held by item stacks, up to their {@link ResourceItem} capacities as changed by their
 * {@link ItemCapacityModifier} behaviours; stored in NBT under {@code machineengine.resources.<resource>}.
 */
public final class PaperItemResources {

    private static final String ROOT = "machineengine";
    private static final String RESOURCES = "resources";

    private record Migration(NamespacedKey legacy, Function<Item, @Nullable Key> resourceOf) {
    }

    private static final List<Migration> MIGRATIONS = new CopyOnWriteArrayList<>();
    private static final List<Consumer<ItemStack>> LISTENERS = new CopyOnWriteArrayList<>();

    private PaperItemResources() {
    }

    public static long amount(final ItemStack stack, final Key resource) {
        if (stack.isEmpty()) {
            return 0;
        }
        final Item item = migrated(stack);
        return item.getSparrowTag(ROOT, RESOURCES, resource.asString()) instanceof NumericTag amount ? amount.getAsLong() : 0;
    }

    /** Adds (or, negative, removes) within 0 and the capacity; returns the change made. */
    public static long add(final ItemStack stack, final Key resource, final long delta) {
        final long amount = amount(stack, resource);
        return withAmount(stack, resource, amount + delta) - amount;
    }

    /** The base capacity of the item's behaviours for that resource, through every capacity modifier. */
    public static long capacity(final ItemStack stack, final Key resource) {
        if (stack.isEmpty()) {
            return 0;
        }
        final Item item = BukkitAdaptor.adapt(stack);
        final long[] capacity = {0};
        item.getBehavior().ifPresent(behavior -> {
            behavior.let(ResourceItem.class, holder -> {
                if (holder.resource().equals(resource) && holder instanceof ResourceItemBehavior base) {
                    capacity[0] += base.capacity();
                }
            });
            behavior.let(ItemCapacityModifier.class, modifier -> capacity[0] = modifier.modify(item, resource, capacity[0]));
        });
        return capacity[0];
    }

    /** Sets the amount, kept within 0 and the capacity; returns the amount stored. */
    public static long withAmount(final ItemStack stack, final Key resource, final long amount) {
        final long stored = Math.max(0, Math.min(amount, capacity(stack, resource)));
        if (stored == amount(stack, resource)) {
            return stored;
        }
        final Item item = BukkitAdaptor.adapt(stack);
        if (stored == 0) {
            item.removeTag(ROOT, RESOURCES, resource.asString());
        } else {
            item.setSparrowTag(new LongTag(stored), ROOT, RESOURCES, resource.asString());
        }
        LISTENERS.forEach(listener -> listener.accept(stack));
        return stored;
    }

    /** The item's resource behaviours, in configuration order. */
    public static Iterable<? extends ResourceItem> behaviors(final ItemStack stack) {
        final List<ResourceItem> holders = new ArrayList<>();
        if (!stack.isEmpty()) {
            BukkitAdaptor.adapt(stack).getBehavior().ifPresent(behavior -> behavior.let(ResourceItem.class, holders::add));
        }
        return holders;
    }

    /** A legacy long in the stack's persistent data ({@code namespace:key}) becomes that resource's amount. */
    public static void migratePdcLong(final String legacyPdcKey, final Key resource) {
        migratePdcLong(legacyPdcKey, item -> resource);
    }

    /** As above, the resource chosen per item (null: that item keeps the legacy value). */
    public static void migratePdcLong(final String legacyPdcKey, final Function<Item, @Nullable Key> resourceOf) {
        MIGRATIONS.add(new Migration(NamespacedKey.fromString(legacyPdcKey), resourceOf));
    }

    /** Runs after an item's stored resources change. */
    public static void onChange(final Consumer<ItemStack> listener) {
        LISTENERS.add(listener);
    }

    /** Forgets the migrations and listeners (a fresh start). */
    public static void reset() {
        MIGRATIONS.clear();
        LISTENERS.clear();
    }

    /** The item, its legacy values moved into the resource store first. */
    private static Item migrated(final ItemStack stack) {
        final Item item = BukkitAdaptor.adapt(stack);
        for (final Migration migration : MIGRATIONS) {
            final PersistentDataContainer data = stack.getItemMeta().getPersistentDataContainer();
            final Long legacy = data.has(migration.legacy()) ? data.get(migration.legacy(), PersistentDataType.LONG) : null;
            final Key resource = legacy == null ? null : migration.resourceOf().apply(item);
            if (resource != null) {
                item.setSparrowTag(new LongTag(legacy), ROOT, RESOURCES, resource.asString());
                stack.editMeta(meta -> meta.getPersistentDataContainer().remove(migration.legacy()));
            }
        }
        return item;
    }
}
