package fr.syrelia.mekanized.machine;

import fr.syrelia.machineengine.api.resource.ResourceVariant;
import fr.syrelia.machineengine.api.world.WorldPosition;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Frequency-keyed, world-global registries gathered by machine behaviors: teleporters and arrays by position. Held in
 * memory only.
 */
public final class Frequencies {

    /** A teleporter's frequency and whether its structure is formed. */
    public record Teleporter(@NotNull String frequency, boolean formed) {}

    /** An array: its frequency and a snapshot of its stored contents plus capacity. */
    public record Array(@NotNull String frequency, @NotNull Map<ResourceVariant, Long> contents, long capacity, long stored) {}

    /**
     * Keyed by position, so re-registering a position replaces its entry.
     */
    static final Map<WorldPosition, Teleporter> TELEPORTERS = new ConcurrentHashMap<>();
    static final Map<WorldPosition, Array> ARRAYS = new ConcurrentHashMap<>();

    /**
     * Volatile and read once into a local, so a listener cleared concurrently is never run as
     * null.
     */
    @Nullable
    private static volatile Runnable onTeleportersChanged;

    private Frequencies() {}

    public static @NotNull Map<WorldPosition, Teleporter> teleporters() {
        return TELEPORTERS;
    }

    public static @NotNull Map<WorldPosition, Array> arrays() {
        return ARRAYS;
    }

    /** Invoked when the set of teleporters changes. */
    public static void onTeleportersChanged(@Nullable Runnable listener) {
        onTeleportersChanged = listener;
    }

    static void teleporter(WorldPosition position, @Nullable Teleporter teleporter) {
        // A null teleporter unregisters the position. Both put and remove return the previous
        // entry for comparison.
        Teleporter old = teleporter == null ? TELEPORTERS.remove(position) : TELEPORTERS.put(position, teleporter);
        // Records compare by value, so re-registering an identical teleporter does not notify.
        if (!Objects.equals(old, teleporter)) {
            Runnable listener = onTeleportersChanged;
            if (listener != null) {
                listener.run();
            }
        }
    }

    /** Energy cost of linking two teleporters: flat when another dimension is involved, else base + per-block. */
    public static long cost(@NotNull WorldPosition from, @NotNull WorldPosition to) {
        // Another world costs a flat amount, whatever the distance.
        if (!from.world().equals(to.world())) {
            return TeleporterSettings.otherWorldCost;
        }
        double dx = from.position().x() - to.position().x(), dy = from.position().y() - to.position().y(),
                dz = from.position().z() - to.position().z();
        // For example, dx 3, dy 4 and dz 0 give a distance of 5.
        return cost(Math.sqrt(dx * dx + dy * dy + dz * dz));
    }

    /** Energy cost for a link of the given euclidean distance (base + per-block). */
    public static long cost(double distance) {
        // The per-block part is truncated toward zero after multiplying. For example, 5.5 blocks
        // at 10 per block adds 55.
        return TeleporterSettings.baseCost + (long) (distance * TeleporterSettings.costPerBlock);
    }

    /** The formed teleporter sharing {@code frequency}, excluding {@code self}. */
    public static @Nullable WorldPosition destination(@NotNull WorldPosition self, @NotNull String frequency) {
        // ConcurrentHashMap iteration order is unspecified, so with several matching teleporters
        // any one of them may be returned.
        for (Map.Entry<WorldPosition, Teleporter> entry : TELEPORTERS.entrySet()) {
            if (!entry.getKey().equals(self) && entry.getValue().formed() && entry.getValue().frequency().equals(frequency)) {
                return entry.getKey();
            }
        }
        return null;
    }

    /** Array positions on a frequency. */
    public static @NotNull List<WorldPosition> arrays(@NotNull String frequency) {
        List<WorldPosition> found = new ArrayList<>();
        ARRAYS.forEach((position, array) -> {
            if (array.frequency().equals(frequency)) {
                found.add(position);
            }
        });
        return found;
    }

    /**
     * Aggregated contents of every array on a frequency, largest amount first, plus their total fill.
     */
    public record Summary(@NotNull List<Map.Entry<ResourceVariant, Long>> sorted, long stored, long capacity) {
        /** One page of the sorted entries. */
        public @NotNull List<Map.Entry<ResourceVariant, Long>> page(int page, int slots) {
            // Using long keeps page * slots from overflowing int. For example, page 2 with 9
            // slots covers entries 18..26.
            long from = (long) page * slots;
            // A page outside the entries is empty, not out-of-bounds.
            if (page < 0 || from >= sorted.size()) {
                return List.of();
            }
            return sorted.subList((int) from, (int) Math.min(sorted.size(), from + slots));
        }
    }

    public static @NotNull Summary summary(@NotNull String frequency) {
        Map<ResourceVariant, Long> all = new HashMap<>();
        long stored = 0;
        long capacity = 0;
        for (WorldPosition position : arrays(frequency)) {
            // Looked up again because the array may be removed between the position snapshot and
            // this read.
            Array array = ARRAYS.get(position);
            if (array != null) {
                // Amounts of the same variant in different arrays are added together.
                array.contents().forEach((variant, amount) -> all.merge(variant, amount, Long::sum));
                stored += array.stored();
                capacity += array.capacity();
            }
        }
        List<Map.Entry<ResourceVariant, Long>> sorted = new ArrayList<>(all.entrySet());
        // Entries with equal amounts come out in HashMap order, which is unspecified.
        sorted.sort(Map.Entry.<ResourceVariant, Long>comparingByValue(Comparator.reverseOrder()));
        return new Summary(List.copyOf(sorted), stored, capacity);
    }

    public static void clear() {
        TELEPORTERS.clear();
        ARRAYS.clear();
    }
}
