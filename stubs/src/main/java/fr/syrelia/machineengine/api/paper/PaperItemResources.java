// Stand-in for MachineEngine (fr.syrelia.machineengine.api): the members Mekanized calls.
package fr.syrelia.machineengine.api.paper;

import fr.syrelia.machineengine.api.item.ResourceItem;
import net.kyori.adventure.key.Key;
import net.momirealms.craftengine.core.item.Item;
import org.bukkit.inventory.ItemStack;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import java.util.function.Function;

/** Resources stored in item stacks, changed in place. */
public final class PaperItemResources {

    /** Legacy PDC long keys and how to find the resource each moves into. */
    private static final List<Map.Entry<String, Function<Item, Key>>> MIGRATIONS = new CopyOnWriteArrayList<>();
    private static final List<Consumer<ItemStack>> LISTENERS = new CopyOnWriteArrayList<>();

    private PaperItemResources() {
    }

    public static long amount(final ItemStack stack, final Key resource) {
        throw new UnsupportedOperationException("part 3");
    }

    /** Adds (or, negative, removes) up to delta; returns what was actually added. */
    public static long add(final ItemStack stack, final Key resource, final long delta) {
        throw new UnsupportedOperationException("part 3");
    }

    public static long capacity(final ItemStack stack, final Key resource) {
        throw new UnsupportedOperationException("part 3");
    }

    public static void withAmount(final ItemStack stack, final Key resource, final long amount) {
        throw new UnsupportedOperationException("part 3");
    }

    public static Iterable<? extends ResourceItem> behaviors(final ItemStack stack) {
        throw new UnsupportedOperationException("part 3");
    }

    public static void migratePdcLong(final String legacyPdcKey, final Key resource) {
        migratePdcLong(legacyPdcKey, item -> resource);
    }

    public static void migratePdcLong(final String legacyPdcKey, final Function<Item, Key> resourceOf) {
        MIGRATIONS.add(Map.entry(legacyPdcKey, resourceOf));
    }

    /** Listeners run after an item's stored resources change. */
    public static void onChange(final Consumer<ItemStack> listener) {
        LISTENERS.add(listener);
    }

    /** Forgets migrations and listeners (a fresh start). */
    public static void reset() {
        MIGRATIONS.clear();
        LISTENERS.clear();
    }
}
