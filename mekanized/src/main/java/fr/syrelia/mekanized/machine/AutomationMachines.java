/*
 * Registers the digital miner, seismic vibrator, teleporter and its frame, and the QIO drive
 * array, dashboard, importer and exporter as machine types, each with its storages, ports, data
 * keys and a tick behavior built by a factory here. Behaviors run when woken and schedule their
 * next run with wakeIn or sleep, keeping progress in per-machine data keys such as CURSOR. QIO
 * parts meet through the shared Frequencies registry: drive arrays publish themselves under their
 * frequency each second, and importers and exporters resolve those positions into "drives" and
 * "items" storages, inserting through insertIntoArray so drive limits hold.
 */
package fr.syrelia.mekanized.machine;

import fr.syrelia.machineengine.api.addon.RegistrationContext;
import fr.syrelia.machineengine.api.capability.Capabilities;
import fr.syrelia.machineengine.api.config.ConfigKey;
import fr.syrelia.machineengine.api.item.ItemData;
import fr.syrelia.machineengine.api.item.Items;
import fr.syrelia.machineengine.api.machine.MachineBehavior;
import fr.syrelia.machineengine.api.machine.MachineContext;
import fr.syrelia.machineengine.api.machine.MachineDataKey;
import fr.syrelia.machineengine.api.machine.MachineType;
import fr.syrelia.machineengine.api.machine.PortDefinition;
import fr.syrelia.machineengine.api.machine.PortDirection;
import fr.syrelia.machineengine.api.machine.StorageDefinition;
import fr.syrelia.machineengine.api.machine.WakeReason;
import fr.syrelia.machineengine.api.registry.Registries;
import fr.syrelia.machineengine.api.registry.Registry;
import fr.syrelia.machineengine.api.resource.ResourceStack;
import fr.syrelia.machineengine.api.resource.ResourceVariant;
import fr.syrelia.machineengine.api.transfer.ResourceHandler;
import fr.syrelia.machineengine.api.transfer.StorageView;
import fr.syrelia.machineengine.api.transfer.Transaction;
import fr.syrelia.machineengine.api.transfer.TransactionContext;
import fr.syrelia.machineengine.api.upgrade.StandardModifiers;
import fr.syrelia.machineengine.api.world.BlockPosition;
import fr.syrelia.machineengine.api.world.Direction;
import fr.syrelia.machineengine.api.world.RelativeSide;
import fr.syrelia.machineengine.api.world.WorldPosition;
import fr.syrelia.mekanized.MekanizedContent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.kyori.adventure.key.Key;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The automation machines: digital miner, vibrator, teleporter and QIO network.
 */
public final class AutomationMachines {
    /** Block ids the miner skips as air. */
    private static final Set<Key> AIR = Set.of(Key.key("minecraft", "air"),
            Key.key("minecraft", "cave_air"), Key.key("minecraft", "void_air"));

    private AutomationMachines() {
    }

    /**
     * Storage names declared here ("filter", "output", "drives", "items") are the exact names the
     * behaviors below look up, so renaming one side without the other breaks the lookup.
     */
    static void register(RegistrationContext context) {
        // Miner output leaves through the back and top. The two upgrade slots take the standard
        // upgrades plus the stone generator upgrade, which the miner checks after each mined
        // block. Each filter slot holds one item, and the set of their item keys decides what gets
        // mined.
        context.machineTypes().register(BasicMachines.base("digital_miner", 50_000)
                .storage(StorageDefinition.slots("filter", 9, 1).filter(Items.anyItem()))
                .storage(StorageDefinition.slots("output", 27, 64).filter(Items.anyItem()))
                .port(PortDefinition.builder("output", "output").direction(PortDirection.OUTPUT)
                        .group("items").sides(RelativeSide.BACK, RelativeSide.TOP).build())
                .upgradeSlots(2, upgrade -> MekanizedRegistry.standardUpgrade(upgrade)
                        || upgrade.equals(MekanizedRegistry.STONE_GENERATOR_UPGRADE))
                .data(RUNNING)
                .data(RADIUS)
                .data(MIN_Y)
                .data(CURSOR)
                .data(STATUS)
                .behavior(MachineParts.powered(miner()))
                .build());
        context.machineTypes().register(MachineType.builder(MekanizedContent.key("seismic_vibrator"))
                .storage(StorageDefinition.tank("energy", 20_000).filter(MekanizedRegistry.IS_ENERGY))
                .port(PortDefinition.builder("energy", "energy").direction(PortDirection.INPUT)
                        .filter(MekanizedRegistry.IS_ENERGY).group("energy").build())
                .behavior(vibrator())
                .build());
        context.machineTypes().register(MachineType.builder(MekanizedContent.key("teleporter"))
                .storage(StorageDefinition.tank("energy", 5_000_000).filter(MekanizedRegistry.IS_ENERGY))
                .port(PortDefinition.builder("energy", "energy").direction(PortDirection.INPUT)
                        .filter(MekanizedRegistry.IS_ENERGY).group("energy").build())
                .data(FREQUENCY)
                .behavior(teleporter())
                .build());
        // The frame's behavior only calls sleep; frameComplete finds frames by this type's key in
        // the world.
        context.machineTypes().register(MachineType.builder(MekanizedContent.key("teleporter_frame"))
                .behavior(type -> MachineContext::sleep)
                .build());
        // Drive slots accept only variants that drive() recognises. The items storage has
        // QioSettings.arrayKinds slots, the same number limits() uses as the cap on kinds.
        context.machineTypes().register(MachineType.builder(MekanizedContent.key("qio_drive_array"))
                .storage(StorageDefinition.slots("drives", 12, 1)
                        .filter((variant, tags) -> drive(variant) != null))
                .storage(StorageDefinition.slots("items", QioSettings.arrayKinds, Long.MAX_VALUE >> 2)
                        .filter(Items.anyItem()))
                .data(FREQUENCY)
                .behavior(driveArray())
                .build());
        context.machineTypes().register(MachineType.builder(MekanizedContent.key("qio_dashboard"))
                .data(FREQUENCY)
                .behavior(qioMember())
                .build());
        // Importer and exporter share storages and data; only the behavior factory differs.
        for (String name : List.of("qio_importer", "qio_exporter")) {
            boolean importer = name.equals("qio_importer");
            context.machineTypes().register(MachineType.builder(MekanizedContent.key(name))
                    .storage(StorageDefinition.slots("filter", 9, 1).filter(Items.anyItem()))
                    .data(FREQUENCY)
                    .behavior(importer ? importer() : exporter())
                    .build());
        }
    }

    /** The digital miner: scans the column under itself and carries blocks off. */
    @NotNull
    static MachineBehavior.Factory miner() {
        // Each run checks in order: stopped, output full, too little energy for one block, scan
        // finished. Each of these idles and returns before any block is read.
        return type -> context -> {
            if (!context.get(RUNNING)) {
                context.setActive(false);
                context.set(STATUS, "Stopped");
                context.sleep();
                return;
            }
            int radius = DataKeys.parseInt(context.get(RADIUS), 8, 1, DigitalMinerSettings.maxRadius);
            BlockPosition here = context.machine().position().position();
            // Capping minY at one below the miner guarantees at least one layer. Example: radius 8
            // gives side 17, and a miner at y 70 with min y -64 covers 17 * 17 * 134 = 38726
            // cells.
            int minY = Math.min(DataKeys.parseInt(context.get(MIN_Y), -64, -2048, 2048), here.y() - 1);
            int side = 2 * radius + 1;
            long area = (long) side * side * (here.y() - minY);
            // Output counts as full only when every slot is non-empty, even if those stacks could
            // still grow.
            boolean full = context.storage("output").views().stream().noneMatch(StorageView::isEmpty);
            if (full) {
                idle(context, "Output full", 20);
                return;
            }
            // Cost per mined block after upgrade modifiers; the first energy view must hold at
            // least this before scanning begins.
            long cost = context.modifiedCost(MekanizedContent.ENERGY, context.options().get(MINER_ENERGY));
            boolean powered = context.storage("energy").views().getFirst().amount() >= cost;
            if (!powered) {
                idle(context, "Needs energy", 20);
                return;
            }
            Set<Key> filters = filters(context);
            Registry<MachineType> machineTypes = context.registries().registry(Registries.MACHINE_TYPE);
            // CURSOR is a linear index over the box: layer by layer downward, each layer in rows
            // of side cells along z, cells along x within a row. It can exceed area after the
            // radius or min y shrinks, which also lands in the reset below.
            long cursor = context.get(CURSOR);
            if (cursor >= area) {
                // Scan finished: reset the cursor and wait before starting over.
                context.set(CURSOR, 0L);
                idle(context, "Finished: everything mined", 200);
                return;
            }
            int scanned = 0;
            // Each run scans up to scanPerTick cells but mines at most one block.
            while (scanned < DigitalMinerSettings.scanPerTick && cursor < area) {
                // Example with side 17: cursor 300 gives layer 300 / 289 = 1 and index 11, so the
                // cell is x + 3, z - 8, two blocks below the miner.
                int layer = (int) (cursor / ((long) side * side));
                int index = (int) (cursor % ((long) side * side));
                BlockPosition at = new BlockPosition(here.x() - radius + index % side,
                        here.y() - 1 - layer, here.z() - radius + index / side);
                Key block = context.world().blockAt(at);
                // A null block id takes the same skip path as air.
                boolean air = block != null && AIR.contains(block);
                if (block == null || air || machineTypes.get(block).isPresent()) {
                    // Air and machine blocks are never mined.
                    cursor++;
                    scanned++;
                    continue;
                }
                // With no filters, ids ending in "_ore" plus ancient_debris are mined; with
                // filters, only the exact filtered ids, so filters replace the default rule rather
                // than adding to it.
                boolean wanted = filters.isEmpty()
                        ? block.value().endsWith("_ore") || block.value().equals("ancient_debris")
                        : filters.contains(block);
                // Negative hardness is Minecraft's marker for unbreakable blocks. A failed
                // breakBlock also just advances the cursor. Breaking happens before, and outside,
                // the transaction below.
                if (!wanted || context.world().blockHardness(at) < 0.0f
                        || !context.world().breakBlock(at)) {
                    cursor++;
                    scanned++;
                    continue;
                }
                // Paying for the block and storing its drops share one outer transaction,
                // committed together.
                try (Transaction transaction = context.transactions().openOuter()) {
                    context.storage("energy").extract(MekanizedContent.ENERGY.variant(),
                            cost, transaction);
                    for (ResourceStack drop : context.world().collectItems(at)) {
                        context.storage("output").insert(drop.variant(), drop.amount(), transaction);
                    }
                    transaction.commit();
                }
                // The stone generator upgrade fills the mined cell with stone.
                if (MekanizedRegistry.installed(context, MekanizedRegistry.STONE_GENERATOR_UPGRADE)) {
                    context.world().placeBlock(at, Key.key("minecraft", "stone"));
                }
                // The cursor moves past the mined cell and the run ends; the next one follows
                // after the upgrade-modified MINER_TICKS, at least one tick, so that delay rather
                // than scanPerTick sets the mining speed.
                context.set(CURSOR, cursor + 1);
                context.setActive(true);
                context.set(STATUS, String.format(Locale.ROOT, "Mining: %s at y %d",
                        block.value().replace('_', ' '), at.y()));
                context.wakeIn(Math.max(1, context.modified(StandardModifiers.PROCESS_DURATION,
                        context.options().get(MINER_TICKS))));
                return;
            }
            // Reached when the scan budget or the area ran out without mining. The cursor is saved
            // and scanning resumes next tick. Example: cursor 19363 of 38726 shows 50 %; the area
            // check keeps the division from dividing by zero.
            context.set(CURSOR, cursor);
            context.set(STATUS, String.format(Locale.ROOT, "Searching: %d %%",
                    area == 0 ? 100 : cursor * 100 / area));
            context.wakeIn(1);
        };
    }

    /**
     * Collects the item key of each non-empty filter slot; slots whose item has no ItemData
     * component are ignored, and repeated items collapse into one entry.
     */
    private static Set<Key> filters(MachineContext context) {
        Set<Key> filters = new HashSet<>();
        for (StorageView view : context.storage("filter").views()) {
            ItemData data = view.isEmpty() ? null : view.variant().components().get(Items.DATA);
            if (data != null) {
                filters.add(data.item());
            }
        }
        return filters;
    }

    /**
     * Marks the machine inactive, shows why, and retries after the given ticks instead of every
     * tick.
     */
    private static void idle(MachineContext context, String status, long ticks) {
        context.setActive(false);
        context.set(STATUS, status);
        context.wakeIn(ticks);
    }

    /** The vibrator pays its standing energy cost per second. */
    @NotNull
    static MachineBehavior.Factory vibrator() {
        // Charges VIBRATOR_ENERGY times 20 once every 20 ticks, so the per-tick setting is paid
        // per second. When pay reports false nothing is committed and the vibrator shows inactive
        // until a later run pays.
        return type -> context -> {
            boolean running;
            try (Transaction transaction = context.transactions().openOuter()) {
                running = MachineParts.pay(context.storage("energy"),
                        context.options().get(VIBRATOR_ENERGY) * 20, transaction);
                if (running) {
                    transaction.commit();
                }
            }
            context.setActive(running);
            context.wakeIn(20);
        };
    }

    /**
     * The teleporter registers its frequency and whether its frame is formed.
     */
    @NotNull
    static MachineBehavior.Factory teleporter() {
        // Every 40 ticks re-checks the frame and republishes this position in Frequencies, so
        // breaking a frame block takes effect within two seconds.
        return type -> new MachineBehavior() {
            @Override
            public void tick(@NotNull MachineContext context) {
                String frequency = context.get(FREQUENCY);
                boolean formed = frameComplete(context);
                // An empty frequency unregisters the position by passing null, the same call
                // onRemove makes.
                context.setActive(formed && !frequency.isEmpty());
                Frequencies.teleporter(context.machine().position(),
                        frequency.isEmpty()
                                ? null
                                : new Frequencies.Teleporter(frequency, formed));
                context.wakeIn(40);
            }

            @Override
            public void onWake(@NotNull MachineContext context, @NotNull WakeReason reason) {
            }

            @Override
            public void onRemove(@NotNull MachineContext context) {
                Frequencies.teleporter(context.machine().position(), null);
            }
        };
    }

    /**
     * Whether teleporter frame blocks flank the teleporter's column on both sides along
     * one horizontal axis for four rows, with a frame block three above the teleporter.
     */
    public static boolean frameComplete(@NotNull MachineContext context) {
        BlockPosition here = context.machine().position().position();
        Key frame = MekanizedContent.key("teleporter_frame");
        // For EAST the frame must fill (x ± 1, y to y + 3, z) plus the block at (x, y + 3, z);
        // SOUTH checks z ± 1 instead. The inner loop stops at the first missing block, and the
        // first axis that passes returns true.
        for (Direction axis : List.of(Direction.EAST, Direction.SOUTH)) {
            boolean complete = true;
            for (int dy = 0; dy <= 3 && complete; dy++) {
                BlockPosition row = new BlockPosition(here.x(), here.y() + dy, here.z());
                complete = frame.equals(context.world().blockAt(row.relative(axis)))
                        && frame.equals(context.world().blockAt(row.relative(axis.opposite())));
            }
            complete = complete && frame.equals(context.world().blockAt(
                    new BlockPosition(here.x(), here.y() + 3, here.z())));
            if (complete) {
                return true;
            }
        }
        return false;
    }

    /** Item and kind capacity of a QIO drive, or null if the variant is not a drive. */
    public static long @Nullable [] drive(@NotNull ResourceVariant variant) {
        // A variant with no ItemData, or whose item QioDrives does not know, yields null, which
        // the drive slot filter treats as "not a drive".
        ItemData data = variant.components().get(Items.DATA);
        QioDrives.Limits limits = data == null ? null : QioDrives.of(data.item());
        return limits == null ? null : new long[]{limits.items(), limits.kinds()};
    }

    /** The drive array publishes its contents and capacity under its frequency. */
    @NotNull
    static MachineBehavior.Factory driveArray() {
        return type -> new MachineBehavior() {
            @Override
            public void tick(@NotNull MachineContext context) {
                // Slots holding the same variant are merged into one total, and Map.copyOf
                // publishes an unmodifiable snapshot that later slot changes do not alter.
                String frequency = context.get(FREQUENCY);
                Map<ResourceVariant, Long> contents = new HashMap<>();
                long stored = 0;
                for (StorageView view : context.storage("items").views()) {
                    if (!view.isEmpty()) {
                        contents.merge(view.variant(), view.amount(), Long::sum);
                        stored += view.amount();
                    }
                }
                long[] limits = limits(context.storage("drives"));
                // Active needs both a frequency and drives with some item capacity.
                context.setActive(!frequency.isEmpty() && limits[0] > 0);
                WorldPosition here = context.machine().position();
                // Clearing the frequency, unloading and removal all delete the entry, so an array
                // in any of those states stops being published.
                if (frequency.isEmpty()) {
                    Frequencies.ARRAYS.remove(here);
                } else {
                    Frequencies.ARRAYS.put(here, new Frequencies.Array(frequency,
                            Map.copyOf(contents), limits[0], stored));
                }
                context.wakeIn(20);
            }

            @Override
            public void onWake(@NotNull MachineContext context, @NotNull WakeReason reason) {
            }

            @Override
            public void onUnload(@NotNull MachineContext context) {
                Frequencies.ARRAYS.remove(context.machine().position());
            }

            @Override
            public void onRemove(@NotNull MachineContext context) {
                Frequencies.ARRAYS.remove(context.machine().position());
            }
        };
    }

    /** Total item and kind capacity of the installed drives, kinds capped at the array's slot count. */
    static long[] limits(ResourceHandler drives) {
        // Sums each installed drive's limits. Example: drives of (1000 items, 64 kinds) and (4000,
        // 128) with arrayKinds at 100 give {5000, 100}.
        long items = 0;
        long kinds = 0;
        for (StorageView view : drives.views()) {
            long[] drive = view.isEmpty() ? null : drive(view.variant());
            if (drive != null) {
                items += drive[0];
                kinds += drive[1];
            }
        }
        return new long[]{items, Math.min(kinds, QioSettings.arrayKinds)};
    }

    /** Inserts obeying both the item budget and the kind budget of a drive stack. */
    public static long insertIntoArray(@NotNull ResourceHandler drives,
                                       @NotNull ResourceHandler items,
                                       @NotNull ResourceVariant variant, long amount,
                                       @NotNull TransactionContext transaction) {
        // Limits are recomputed from the drives on every call, so adding or removing drives
        // applies at once.
        long[] limits = limits(drives);
        long stored = 0;
        long kinds = 0;
        boolean known = false;
        for (StorageView view : items.views()) {
            if (!view.isEmpty()) {
                stored += view.amount();
                kinds++;
                known |= view.variant().equals(variant);
            }
        }
        // Each non-empty slot counts as one kind. A variant not yet stored is refused once kinds
        // reach the cap; a stored variant is only held to the item budget.
        if (!known && kinds >= limits[1]) {
            return 0;
        }
        // Example: capacity 5000 with 4900 stored and 300 offered inserts at most 100. With no
        // drives capacity is 0, room is negative, and nothing goes in.
        long room = limits[0] - stored;
        return room <= 0 ? 0 : items.insert(variant, Math.min(room, amount), transaction);
    }

    /** All drive arrays on this machine's frequency, with their item inventories. */
    private static List<ResourceHandler[]> network(MachineContext context) {
        // Returns {drives, items} pairs; positions whose storages cannot be resolved are skipped,
        // and an empty frequency yields an empty list.
        String frequency = context.get(FREQUENCY);
        List<ResourceHandler[]> arrays = new ArrayList<>();
        if (frequency.isEmpty()) {
            return arrays;
        }
        for (WorldPosition position : Frequencies.arrays(frequency)) {
            Optional<ResourceHandler> drives = context.machines().storage(position, "drives");
            Optional<ResourceHandler> items = context.machines().storage(position, "items");
            if (drives.isPresent() && items.isPresent()) {
                arrays.add(new ResourceHandler[]{drives.get(), items.get()});
            }
        }
        return arrays;
    }

    @NotNull
    static MachineBehavior.Factory qioMember() {
        return type -> context -> {
            String frequency = context.get(FREQUENCY);
            // The dashboard is active when its frequency is set and Frequencies.arrays lists at
            // least one position for it.
            context.setActive(!frequency.isEmpty() && !Frequencies.arrays(frequency).isEmpty());
            context.wakeIn(40);
        };
    }

    /** Imports from the neighbour into the network under the shared filter rules. */
    @NotNull
    static MachineBehavior.Factory importer() {
        // Pulls from the front neighbour every 20 ticks, moving at most IO_RATE items per run
        // across all slots, so the setting is per second. Active shows network reach even when no
        // source is attached.
        return type -> context -> {
            List<ResourceHandler[]> network = network(context);
            ResourceHandler source = context.neighbor(RelativeSide.FRONT,
                    Capabilities.RESOURCE_HANDLER).orElse(null);
            context.setActive(!network.isEmpty());
            context.wakeIn(20);
            if (network.isEmpty() || source == null) {
                return;
            }
            Set<Key> filters = filters(context);
            long budget = context.options().get(IO_RATE);
            // Iterates a copy of the source's views, so extractions during the loop act on a fixed
            // list.
            for (StorageView view : List.copyOf(source.views())) {
                if (budget <= 0) {
                    return;
                } else if (!view.isEmpty() && passes(view.variant(), filters, true)) {
                    ResourceVariant variant = view.variant();
                    // The offered amount is spread over arrays in order. Example: budget 64 and a
                    // slot of 100: an array with room for 40 takes 40, the next takes 24, then 64
                    // is extracted and the budget hits 0.
                    long amount = Math.min(budget, view.amount());
                    try (Transaction transaction = context.transactions().openOuter()) {
                        long moved = 0;
                        for (ResourceHandler[] array : network) {
                            moved += insertIntoArray(array[0], array[1], variant,
                                    amount - moved, transaction);
                            if (moved >= amount) {
                                break;
                            }
                        }
                        // Commits only when the source gives up exactly what the arrays accepted;
                        // otherwise the transaction closes uncommitted and the budget is
                        // unchanged.
                        if (moved > 0 && source.extract(variant, moved, transaction) == moved) {
                            transaction.commit();
                            budget -= moved;
                        }
                    }
                }
            }
        };
    }

    /** Exports from the network into the neighbour under the shared filter rules. */
    @NotNull
    static MachineBehavior.Factory exporter() {
        // Pushes into the front neighbour every 20 ticks, at most IO_RATE items per run shared
        // across all arrays.
        return type -> context -> {
            List<ResourceHandler[]> network = network(context);
            ResourceHandler target = context.neighbor(RelativeSide.FRONT,
                    Capabilities.RESOURCE_HANDLER).orElse(null);
            context.setActive(!network.isEmpty());
            context.wakeIn(20);
            Set<Key> filters = filters(context);
            // An empty filter exports nothing, so the run stops here and passes() is only reached
            // below with a non-empty filter.
            if (network.isEmpty() || target == null || filters.isEmpty()) {
                return;
            }
            long budget = context.options().get(IO_RATE);
            for (ResourceHandler[] array : network) {
                // Arrays are drained in the order network returns them, each through a copy of its
                // item views.
                for (StorageView view : List.copyOf(array[1].views())) {
                    if (budget <= 0) {
                        return;
                    }
                    if (!view.isEmpty() && passes(view.variant(), filters, false)) {
                        ResourceVariant variant = view.variant();
                        try (Transaction transaction = context.transactions().openOuter()) {
                            long moved = target.insert(variant, Math.min(budget, view.amount()),
                                    transaction);
                            // The target's accepted amount is taken from the array; the move
                            // commits only if the array yields exactly that much.
                            if (moved > 0 && array[1].extract(variant, moved, transaction) == moved) {
                                transaction.commit();
                                budget -= moved;
                            }
                        }
                    }
                }
            }
        };
    }

    /** Filter semantics for the I/O nodes: empty = pass-all for import, pass-none for export. */
    private static boolean passes(ResourceVariant variant, Set<Key> filters, boolean emptyPasses) {
        // Non-empty filters match the item key from the variant's ItemData, so a variant without
        // that component never passes one.
        if (filters.isEmpty()) {
            return emptyPasses;
        }
        ItemData data = variant.components().get(Items.DATA);
        return data != null && filters.contains(data.item());
    }

    /**
     * An empty frequency means untuned: teleporters unregister, arrays unpublish, and network()
     * returns no arrays.
     */
    public static final MachineDataKey<String> FREQUENCY = DataKeys.string("frequency", "");
    public static final MachineDataKey<Boolean> RUNNING = DataKeys.RUNNING;
    /**
     * Radius and min y are kept as strings and parsed on every miner run.
     */
    public static final MachineDataKey<String> RADIUS = DataKeys.string("radius", "8");
    public static final MachineDataKey<String> MIN_Y = DataKeys.string("min_y", "-64");
    /**
     * Scan position within the miner's box, saved after each mined block and at the end of each
     * scanning run.
     */
    public static final MachineDataKey<Long> CURSOR = DataKeys.number("cursor");
    public static final MachineDataKey<String> STATUS = DataKeys.STATUS;

    /**
     * Named per tick, but the vibrator charges it times 20 once every 20 ticks.
     */
    public static final ConfigKey<Long> VIBRATOR_ENERGY =
            ConfigKey.whole("energy-per-tick", 50L, 0, 1_000_000_000_000L).clamped();
    public static final ConfigKey<Long> MINER_ENERGY =
            ConfigKey.whole("energy-per-block", 2_000L, 0, 1_000_000_000_000L).clamped();
    /**
     * The lower bound of 1 tick, together with the Math.max in the miner, keeps the wake delay
     * positive.
     */
    public static final ConfigKey<Long> MINER_TICKS =
            ConfigKey.whole("ticks-per-block", 10L, 1, 72_000L).clamped();
    /**
     * Items each importer or exporter may move per run; runs are 20 ticks apart.
     */
    public static final ConfigKey<Long> IO_RATE =
            ConfigKey.whole("items-per-second", 64L, 1, 1_000_000L).clamped();

}
