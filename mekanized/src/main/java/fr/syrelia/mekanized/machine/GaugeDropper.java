package fr.syrelia.mekanized.machine;

import fr.syrelia.machineengine.api.machine.MachineContext;
import fr.syrelia.machineengine.api.resource.ResourceType;
import fr.syrelia.machineengine.api.resource.ResourceVariant;
import fr.syrelia.machineengine.api.transfer.StorageView;
import fr.syrelia.machineengine.api.transfer.Transaction;
import fr.syrelia.mekanized.MekanizedContent;

import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Shared logic of the Gauge Dropper (fluids) and Chemical Dropper (chemicals): fill a fixed-capacity gauge from machine
 * storages, refuse solids, and put the gauge contents back into storages.
 */
public final class GaugeDropper {

    public static final long DEFAULT_CAPACITY = 16000;

    private GaugeDropper() {}

    public static boolean isLiquid(@NotNull ResourceVariant variant) {
        // Categories are compared by reference.
        return variant.category() == MekanizedContent.FLUID || variant.category() == MekanizedContent.CHEMICAL;
    }

    /** The returned result of a take: the stack taken. */
    public record Taken(@NotNull ResourceType type, long amount) {}

    /** The dropper gauge line. */
    public static @NotNull String lore(@NotNull ResourceType type, long amount, long capacity) {
        // Locale.ROOT keeps the grouping comma whatever the default locale is, e.g. 12000 shows as
        // "12,000".
        return String.format(Locale.ROOT, "%s: %,d / %,d mB",
                MekanizedContent.displayName(type), amount, capacity);
    }

    /**
     * Pull up to the remaining room of {@code capacity - currentAmount} from any liquid in {@code storages}, matching
     * {@code held} when set; {@code null} when nothing could be taken.
     */
    public static @Nullable Taken take(@NotNull MachineContext context, @NotNull Map<String, List<StorageView>> storages, @Nullable ResourceType held,
            long currentAmount, long capacity) {
        // For example, capacity 16,000 holding 12,000 leaves room 4,000.
        long room = capacity - currentAmount;
        for (Map.Entry<String, List<StorageView>> storage : storages.entrySet()) {
            for (StorageView view : storage.getValue()) {
                // With held null any liquid type qualifies. Only the first view that yields
                // anything is taken per call.
                if (!view.isEmpty() && isLiquid(view.variant()) && (held == null || view.variant().type() == held)) {
                    long taken;
                    try (Transaction transaction = context.transactions().openOuter()) {
                        // Extracts from the named storage by variant. The view only selects the
                        // variant and does not cap the amount.
                        taken = context.storage(storage.getKey()).extract(view.variant(), room, transaction);
                        transaction.commit();
                    }
                    if (taken > 0) {
                        return new Taken(view.variant().type(), taken);
                    }
                }
            }
        }
        return null;
    }

    /** Push dropper contents into the first of {@code sinks} that accepts any, returning the amount moved. */
    public static long putBack(@NotNull MachineContext context, @NotNull Iterable<String> sinks, @NotNull ResourceType held, long amount) {
        // Only the first sink that accepts anything is used. The remainder is not offered to later
        // sinks, so the caller must subtract the returned amount.
        for (String sink : sinks) {
            long inserted;
            try (Transaction transaction = context.transactions().openOuter()) {
                inserted = context.storage(sink).insert(held.variant(), amount, transaction);
                transaction.commit();
            }
            if (inserted > 0) {
                return inserted;
            }
        }
        return 0;
    }
}
