/*
 * Keeps a shared concurrent map from machine position to chunk-loading radius, which outside code
 * reads through loaders() and watches through a single replaceable listener. set writes or removes
 * an entry and runs the listener only when the stored value actually changes. register adds the
 * dimensional stabilizer, whose behavior pays for its whole square of chunks every 20 ticks and
 * holds its entry only while paid. It also subscribes to machine load, upgrade change and removal
 * so that anchor-upgraded machines hold a radius-0 entry and removed machines lose theirs.
 */
package fr.syrelia.mekanized.machine;

import fr.syrelia.machineengine.api.addon.RegistrationContext;
import fr.syrelia.machineengine.api.config.ConfigKey;
import fr.syrelia.machineengine.api.event.EventPhase;
import fr.syrelia.machineengine.api.machine.MachineBehavior;
import fr.syrelia.machineengine.api.machine.MachineDataKey;
import fr.syrelia.machineengine.api.machine.MachineEvents;
import fr.syrelia.machineengine.api.machine.MachineInstance;
import fr.syrelia.machineengine.api.transfer.Transaction;
import fr.syrelia.machineengine.api.world.WorldPosition;
import fr.syrelia.mekanized.MekanizedContent;

import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Chunk loading: the dimensional stabilizer and anchor-upgraded machines register their
 * position and radius here, and a listener is notified whenever an entry changes.
 */
public final class ChunkLoaders {

    private ChunkLoaders() {}

    /**
     * The radius is stored as text defaulting to "0" and is parsed and bounded by the stabilizer
     * on each run.
     */
    public static final MachineDataKey<String> RADIUS = DataKeys.string("radius", "0");
    public static final MachineDataKey<String> STATUS = DataKeys.STATUS;

    /**
     * A radius of 0 means only the machine's own chunk. The map is concurrent because outside code
     * reads it through loaders() while events and behaviors write it.
     */
    private static final Map<WorldPosition, Integer> LOADERS = new ConcurrentHashMap<>();

    /**
     * Only one listener is held: a later onChange call replaces the earlier one, and null turns
     * notification off.
     */
    @Nullable
    private static volatile Runnable onChange;

    @NotNull
    public static Map<WorldPosition, Integer> loaders() {
        // Returns the live map itself, so callers see later changes and can also modify it
        // directly, bypassing the change listener.
        return LOADERS;
    }

    public static void onChange(@Nullable Runnable listener) {
        onChange = listener;
    }

    static void set(@NotNull WorldPosition machine, @Nullable Integer radius) {
        // The remove or put call returns the previous value for comparison. Putting 2 over an
        // existing 2, or removing an absent entry (null versus null), runs no listener.
        Integer old = radius == null ? LOADERS.remove(machine) : LOADERS.put(machine, radius);
        if (!Objects.equals(old, radius)) {
            Runnable listener = onChange;
            if (listener != null) listener.run();
        }
    }

    static void register(RegistrationContext context) {
        context.machineTypes().register(BasicMachines.base("dimensional_stabilizer", 1_000_000)
                .data(RADIUS).data(STATUS)
                .behavior(stabilizer()).build());

        // Anchor upgrades make other machines load their own chunk; removed machines stop loading.
        context.events().subscribe(context.addon(), MachineEvents.MACHINE_LOAD,
                EventPhase.POST, event -> anchor(event.machine()));
        // Adding or removing an anchor upgrade re-evaluates the machine, so its entry appears or
        // disappears immediately.
        context.events().subscribe(context.addon(), MachineEvents.UPGRADE_CHANGE,
                EventPhase.POST, event -> anchor(event.machine()));
        // Removal clears the entry for every machine type, including the stabilizer.
        context.events().subscribe(context.addon(), MachineEvents.MACHINE_REMOVE,
                EventPhase.POST,
                event -> set(event.machine().position(), null));
    }

    private static boolean isStabilizer(MachineInstance machine) {
        return machine.type().key().equals(MekanizedContent.key("dimensional_stabilizer"));
    }

    private static void anchor(MachineInstance machine) {
        // The stabilizer manages its own entry from its behavior.
        if (isStabilizer(machine)) return;
        // An upgrade entry only counts as an anchor with a positive count.
        boolean anchored = machine.upgrades().stream().anyMatch(
                upgrade -> upgrade.type().equals(MekanizedRegistry.ANCHOR_UPGRADE) && upgrade.count() > 0);
        // set would already stay silent for an absent entry, so the containsKey check only skips a
        // needless map removal for machines that never loaded chunks.
        if (anchored) {
            set(machine.position(), 0);
        } else if (LOADERS.containsKey(machine.position())) {
            set(machine.position(), null);
        }
    }

    /** Energy per loaded chunk, before upgrade modifiers. */
    public static final ConfigKey<Long> ENERGY_PER_CHUNK = ConfigKey.whole("energy-per-chunk", 500L, 0L, 1_000_000_000_000L).clamped();

    @NotNull
    static MachineBehavior.Factory stabilizer() {
        return type -> context -> {
            // The radius is parsed with 0 and ChunkLoadingSettings.maxRadius as limits and re-read
            // on each run, so a changed cap takes effect on the next wake.
            int radius = DataKeys.parseInt(
                    context.get(RADIUS), 0, 0, ChunkLoadingSettings.maxRadius);
            // The loaded area is a square with side 2r+1: radius 2 gives 5 × 5 = 25 chunks. Long
            // arithmetic keeps the product from overflowing int.
            long chunks = (2L * radius + 1) * (2L * radius + 1);
            // Pays for the next 20 ticks at once, matching the wake interval.
            long cost = context.modifiedCost(
                    MekanizedContent.ENERGY, context.options().get(ENERGY_PER_CHUNK) * chunks) * 20;
            boolean paid;
            // The transaction is committed only when payment succeeds; otherwise it is closed
            // uncommitted, so a partial withdrawal does not stick.
            try (Transaction transaction = context.transactions().openOuter()) {
                paid = MachineParts.pay(context.storage("energy"), cost, transaction);
                if (paid) transaction.commit();
            }
            WorldPosition here = context.machine().position();
            if (paid) {
                set(here, radius);
                // Locale.ROOT keeps number formatting independent of the server locale; radius 0
                // reads "Loading 1 chunk" and radius 2 reads "Loading 25 chunks".
                context.set(STATUS, String.format(Locale.ROOT, "Loading %d chunk%s", chunks, chunks == 1 ? "" : "s"));
            } else {
                set(here, null);
                context.set(STATUS, "Needs energy");
            }
            // The machine shows as active exactly while its chunks are paid for and registered.
            context.setActive(paid);
            context.wakeIn(20);
        };
    }
}
