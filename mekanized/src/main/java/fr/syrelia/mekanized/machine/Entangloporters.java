/*
 * Keeps one resource buffer per frequency in a static map and moves resources between it and each
 * machine's local storages. register builds the machine type with one storage and one port per
 * channel. Each tick the behavior sets every port to INPUT or OUTPUT according to MODE. It then
 * locks that frequency's buffer and either drains the local storages into it (send) or refills
 * them from it (receive). Any transfer raises a global dirty flag that takeDirty reads and clears.
 */
package fr.syrelia.mekanized.machine;

import fr.syrelia.machineengine.api.addon.RegistrationContext;
import fr.syrelia.machineengine.api.item.Items;
import fr.syrelia.machineengine.api.machine.MachineBehavior;
import fr.syrelia.machineengine.api.machine.MachineContext;
import fr.syrelia.machineengine.api.machine.MachineDataKey;
import fr.syrelia.machineengine.api.machine.MachineType;
import fr.syrelia.machineengine.api.machine.PortDefinition;
import fr.syrelia.machineengine.api.machine.PortDirection;
import fr.syrelia.machineengine.api.machine.StorageDefinition;
import fr.syrelia.machineengine.api.resource.ResourceCategory;
import fr.syrelia.machineengine.api.resource.ResourceVariant;
import fr.syrelia.machineengine.api.resource.match.ResourcePredicate;
import fr.syrelia.machineengine.api.transfer.ResourceHandler;
import fr.syrelia.machineengine.api.transfer.StorageView;
import fr.syrelia.machineengine.api.transfer.Transaction;
import fr.syrelia.machineengine.api.world.RelativeSide;
import fr.syrelia.mekanized.MekanizedContent;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.jetbrains.annotations.NotNull;

/**
 * Quantum Entangloporter logic: a global, capacity-bounded buffer per frequency. Each machine either sends its storages
 * into the buffer (INPUT) or pulls them back out (OUTPUT), selected by a SEND/RECEIVE toggle.
 */
public final class Entangloporters {

    /**
     * Only the exact value "receive" makes a machine receive; the default "send" and any other
     * string make it send.
     */
    public static final MachineDataKey<String> MODE = DataKeys.string("entangloporter_mode", "send");

    /** A buffer channel: machine storage id, resource predicate, total capacity, whether it holds one kind only, and port group. */
    public record Channel(@NotNull String storage, @NotNull ResourcePredicate filter, long capacity, boolean oneKind, @NotNull String group) {}

    /**
     * Capacities are totals for one frequency's buffer, while each machine's local tank gets a
     * sixteenth of them: 64000000 / 16 = 4000000 energy and 256000 / 16 = 16000 fluid or chemical.
     * Items instead use one 64-stack slot. Energy is the only channel that may hold several
     * variants at once.
     */
    public static final List<Channel> CHANNELS = List.of(
            new Channel("energy", MekanizedRegistry.IS_ENERGY, 64000000L, false, "energy"),
            new Channel("items", Items.anyItem(), 64L, true, "items"),
            new Channel("fluid", ResourcePredicate.category(MekanizedContent.FLUID), 256000L, true, "fluid"),
            new Channel("chemical", MekanizedRegistry.IS_CHEMICAL, 256000L, true, "chemical"));

    /** frequency name → storage id → resource → stored amount. */
    private static final Map<String, Map<String, Map<ResourceVariant, Long>>> BUFFERS = new ConcurrentHashMap<>();
    /**
     * One flag for all frequencies; any tick that moved something sets it.
     */
    private static final AtomicBoolean DIRTY = new AtomicBoolean();

    private Entangloporters() {}

    /** The live buffer map. */
    public static @NotNull Map<String, Map<String, Map<ResourceVariant, Long>>> buffers() {
        // The inner maps are guarded by synchronizing on the frequency's map, as the behavior and
        // load do.
        return BUFFERS;
    }

    /** Whether the buffer changed since the last call; resets the flag. */
    public static boolean takeDirty() {
        // getAndSet reports each batch of changes to only one caller.
        return DIRTY.getAndSet(false);
    }

    /**
     * computeIfAbsent on a ConcurrentHashMap makes every caller for a frequency get the same map
     * object, which makes synchronized(buffer) a lock shared by all machines on that frequency.
     * Each channel gets an entry up front, so buffer.get(channel.storage()) never yields null for
     * a channel.
     */
    static Map<String, Map<ResourceVariant, Long>> buffer(String frequency) {
        return BUFFERS.computeIfAbsent(frequency, f -> {
            Map<String, Map<ResourceVariant, Long>> channels = new LinkedHashMap<>();
            CHANNELS.forEach(c -> channels.put(c.storage(), new LinkedHashMap<>()));
            return channels;
        });
    }

    static void register(RegistrationContext context) {
        MachineType.Builder machine = MachineType.builder(MekanizedContent.key("quantum_entangloporter")).data(AutomationMachines.FREQUENCY)
                .data(MODE);
        for (Channel channel : CHANNELS) {
            // The items storage is a single 64-item slot whatever its capacity; every other
            // channel is a tank sized capacity / 16.
            StorageDefinition storage = channel.storage().equals("items")
                    ? StorageDefinition.slots("items", 1, 64).filter(channel.filter())
                    : StorageDefinition.tank(channel.storage(), channel.capacity() / 16).filter(channel.filter());
            // The port id equals the storage id, which lets the behavior switch the port by
            // storage name. Ports start as INPUT, which matches send mode.
            machine.storage(storage).port(PortDefinition.builder(channel.storage(), channel.storage())
                    .direction(PortDirection.INPUT).filter(channel.filter()).group(channel.group()).build());
        }
        context.machineTypes().register(machine.behavior(entangloporter()).build());
    }

    @NotNull
    static MachineBehavior.Factory entangloporter() {
        return type -> context -> {
            String frequency = context.<String>get(AutomationMachines.FREQUENCY);
            boolean receive = "receive".equals(context.<String>get(MODE));
            PortDirection direction = receive ? PortDirection.OUTPUT
                    : PortDirection.INPUT;
            for (Channel channel : CHANNELS) {
                // Ports are switched before the frequency check, so an unset machine still shows
                // the direction of its mode.
                if (context.portDirection(channel.storage()) != direction) {
                    context.setPortDirection(channel.storage(), direction);
                }
            }
            // A machine with no frequency sleeps instead of scheduling wakeIn(1).
            if (frequency.isEmpty()) {
                context.setActive(false);
                context.sleep();
                return;
            }
            Map<String, Map<ResourceVariant, Long>> buffer = buffer(frequency);
            boolean moved = false;
            synchronized (buffer) {
                for (Channel channel : CHANNELS) {
                    Map<ResourceVariant, Long> shared = buffer.get(channel.storage());
                    // The compound |= evaluates the right side every time, so every channel is
                    // processed even after one has moved something.
                    moved |= receive ? receive(context, channel, shared) : send(context, channel, shared);
                }
            }
            if (moved) {
                DIRTY.set(true);
            }
            // When receiving, push every channel out to all neighbors, then wake again next tick.
            if (receive) {
                for (Channel channel : CHANNELS) {
                    for (RelativeSide side : RelativeSide.values()) {
                        context.push(side, channel.storage(), variant -> true, Long.MAX_VALUE);
                    }
                }
            }
            context.setActive(true);
            // The machine polls every tick even when nothing moved, because other machines on the
            // frequency change the buffer.
            context.wakeIn(1);
        };
    }

    private static boolean send(MachineContext context, Channel channel, Map<ResourceVariant, Long> shared) {
        ResourceHandler local = context.storage(channel.storage());
        // stored sums all variants of the channel. For example, items at capacity 64 with 40 of A
        // buffered and 30 of A in the slot gives space 24: 24 are extracted and 6 stay local.
        long stored = shared.values().stream().mapToLong(Long::longValue).sum();
        boolean moved = false;
        // The views are copied because extracting changes local storage during the loop.
        for (StorageView view : List.copyOf(local.views())) {
            if (view.isEmpty()) {
                continue;
            }
            ResourceVariant variant = view.variant();
            // For a one-kind channel, a variant differing from the kind already buffered is
            // skipped; an empty buffer accepts any variant.
            if (channel.oneKind() && !shared.isEmpty() && !shared.containsKey(variant)) {
                continue;
            }
            // space is recomputed for each view because stored grows with every extraction.
            long space = channel.capacity() - stored;
            if (space <= 0) {
                break;
            }
            long taken;
            try (Transaction transaction = context.transactions().openOuter()) {
                taken = local.extract(variant, Math.min(space, view.amount()), transaction);
                transaction.commit();
            }
            if (taken > 0) {
                shared.merge(variant, taken, Long::sum);
                stored += taken;
                moved = true;
            }
        }
        return moved;
    }

    private static boolean receive(MachineContext context, Channel channel, Map<ResourceVariant, Long> shared) {
        ResourceHandler local = context.storage(channel.storage());
        boolean moved = false;
        // The entries are copied because the loop removes and replaces them. For example, 100
        // buffered with 30 accepted leaves 70; with 100 accepted, the entry is removed.
        for (Map.Entry<ResourceVariant, Long> entry : List.copyOf(shared.entrySet())) {
            long inserted;
            try (Transaction transaction = context.transactions().openOuter()) {
                inserted = local.insert(entry.getKey(), entry.getValue(), transaction);
                transaction.commit();
            }
            if (inserted <= 0) {
                continue;
            }
            moved = true;
            if (inserted >= entry.getValue()) {
                // Removing drained entries keeps the buffer empty of zero amounts, so send's
                // one-kind check can see it as empty again.
                shared.remove(entry.getKey());
            } else {
                shared.put(entry.getKey(), entry.getValue() - inserted);
            }
        }
        return moved;
    }

    /** Adds an amount to a frequency's buffer without a capacity check; unknown storage ids are ignored. */
    public static void load(@NotNull String frequency, @NotNull String storage, @NotNull ResourceVariant variant, long amount) {
        // If loading passes the capacity, send finds no space and stops until receivers drain the
        // buffer.
        Map<String, Map<ResourceVariant, Long>> buffer = buffer(frequency);
        synchronized (buffer) {
            Map<ResourceVariant, Long> shared = buffer.get(storage);
            if (shared != null) {
                shared.merge(variant, amount, Long::sum);
            }
        }
    }

    public static boolean isItems(@NotNull ResourceCategory category) {
        return category.equals(Items.CATEGORY);
    }
}
