package fr.syrelia.mekanized.machine;

import fr.syrelia.machineengine.api.config.ConfigKey;
import fr.syrelia.machineengine.api.item.ItemData;
import fr.syrelia.machineengine.api.item.Items;
import fr.syrelia.machineengine.api.machine.MachineBehavior;
import fr.syrelia.machineengine.api.machine.MachineContext;
import fr.syrelia.machineengine.api.multiblock.Multiblocks;
import fr.syrelia.machineengine.api.resource.Fluids;
import fr.syrelia.machineengine.api.resource.ResourceStack;
import fr.syrelia.machineengine.api.resource.ResourceVariant;
import fr.syrelia.machineengine.api.resource.tag.ResourceTags;
import fr.syrelia.machineengine.api.transfer.ResourceHandler;
import fr.syrelia.machineengine.api.transfer.StorageView;
import fr.syrelia.machineengine.api.upgrade.StandardModifiers;
import fr.syrelia.machineengine.api.world.BlockPosition;
import fr.syrelia.machineengine.api.world.Direction;
import fr.syrelia.machineengine.api.world.WorldFluid;
import fr.syrelia.machineengine.api.world.WorldPosition;
import fr.syrelia.mekanized.MekanizedContent;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;

import net.kyori.adventure.key.Key;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Behaviors for the storage units, the fluidic plenisher, the formulaic assemblicator, the lasers,
 * the oredictionificator and the industrial alarm.
 */
public final class UtilityBehaviors {

    /**
     * Block ids counted as empty space: the plenisher may fill them when no fluid is present, and
     * a laser beam passes through them.
     */
    private static final Set<Key> AIR = Set.of(
            Key.key("minecraft", "air"),
            Key.key("minecraft", "cave_air"),
            Key.key("minecraft", "void_air"));

    private UtilityBehaviors() {}

    // --- Utility machines ---

    /** A plain storage unit; a creative one keeps its first stack topped up to capacity. */
    @NotNull
    public static MachineBehavior.Factory storage(@NotNull String key, boolean creative) {
        // Only a creative unit acts. It tops up a first stack that is not empty and not full, so
        // an empty creative bin stays empty until something is put in.
        return type -> context -> {
            if (creative) {
                ResourceHandler storage = context.storage(key);
                StorageView stack = storage.views().getFirst();
                if (!stack.isEmpty() && stack.amount() < stack.capacity()) {
                    try (var transaction = context.transactions().openOuter()) {
                        // Inserts the missing amount. With capacity 4096 and 4000 stored, 96 go
                        // in.
                        storage.insert(stack.variant(), stack.capacity() - stack.amount(), transaction);
                        transaction.commit();
                    }
                }
            }
            // Every unit sleeps after each pass, so it runs again only when woken.
            context.sleep();
        };
    }

    /** The fluidic plenisher: places one bucket of fluid at a time into free space below it, within range. */
    @NotNull
    public static MachineBehavior.Factory plenisher(
            @NotNull String fluidTank, long defaultEnergy, long defaultTicks, int defaultRange) {
        // Options are clamped to these bounds: energy 0 to 10^12, ticks 1 to 72,000, range 0 to
        // 128.
        var energyKey = ConfigKey.whole("energy", defaultEnergy, 0, 1_000_000_000_000L).clamped();
        var ticksKey = ConfigKey.whole("ticks", defaultTicks, 1, 72_000).clamped();
        var rangeKey = ConfigKey.integer("range", defaultRange, 0, 128).clamped();
        return type -> context -> {
            long energy = context.options().get(energyKey);
            long ticks = context.options().get(ticksKey);
            int range = context.options().get(rangeKey);
            // Upgrades can shrink the duration below one tick; the floor keeps at least one tick
            // between placements.
            long duration = Math.max(1, context.modified(StandardModifiers.PROCESS_DURATION, ticks));
            long cost = context.modifiedCost(MekanizedContent.ENERGY, energy);
            ResourceHandler tank = context.storage(fluidTank);
            StorageView stack = tank.views().getFirst();
            long bucket = Fluids.bucket();
            // A placement needs a full bucket in the tank and a fluid with a world form; anything
            // less waits for input rather than polling.
            Key fluid = stack.isEmpty() || stack.amount() < bucket ? null : worldFluid(stack.variant());
            if (fluid == null) {
                context.setActive(false);
                context.waitForInput();
                return;
            }
            BlockPosition below = context.machine().position().position()
                    .relative(Direction.DOWN);
            // The search starts at the block directly below the machine.
            BlockPosition space = findSpace(context, below, fluid, range);
            // The checks short-circuit in this order: space, energy, exactly one bucket,
            // placement. Any failure returns without commit, so the energy and fluid taken in this
            // transaction are not kept. The machine then retries in 40 ticks.
            try (var transaction = context.transactions().openOuter()) {
                if (space == null
                        || !MachineParts.pay(context.storage("energy"), cost, transaction)
                        || tank.extract(stack.variant(), bucket, transaction) != bucket
                        || !context.world().placeFluid(space, fluid)) {
                    context.setActive(false);
                    context.wakeIn(40);
                    return;
                }
                transaction.commit();
            }
            context.setActive(true);
            context.wakeIn(duration);
        };
    }

    /** The world fluid a stored fluid variant corresponds to, if the bridge can name it. */
    @Nullable
    static Key worldFluid(ResourceVariant variant) {
        return Fluids.worldFluid(variant.type());
    }

    /**
     * The nearest replaceable space down from the plenisher, within a square horizontal range and a
     * straight drop of that range: a fluid-free air block, or a flowing (non-source) fluid of the
     * same type — sources are never overwritten.
     */
    private static @Nullable BlockPosition findSpace(
            MachineContext context, BlockPosition start, Key fluid, int range) {
        // Breadth-first, so the first match is the fewest steps away. At most 4096 positions are
        // examined per call.
        ArrayDeque<BlockPosition> queue = new ArrayDeque<>(List.of(start));
        Set<BlockPosition> seen = new HashSet<>(List.of(start));
        int visited = 0;
        while (!queue.isEmpty() && visited++ < 4096) {
            BlockPosition at = queue.poll();
            Key block = context.world().blockAt(at);
            WorldFluid there = context.world().fluidAt(at);
            boolean air = there == null && block != null && AIR.contains(block);
            boolean flowing = there != null && there.fluid().equals(fluid) && !there.source();
            boolean source = there != null && there.fluid().equals(fluid) && there.source();
            if (air || flowing) {
                return at;
            }
            // Only same-fluid sources are expanded, so the search spreads through the body of
            // fluid already placed and never tunnels through solids or other fluids.
            if (!source) {
                continue; // a solid block or another fluid: dead end
            }
            // Upward moves are skipped, so the search only goes sideways or down.
            for (var direction : Direction.values()) {
                if (direction == Direction.UP) {
                    continue;
                }
                BlockPosition next = at.relative(direction);
                // With range 32 the search covers a 65 by 65 square, from the start layer down 32
                // more. The set stops a position being queued twice.
                if (Math.abs(next.x() - start.x()) <= range
                        && Math.abs(next.z() - start.z()) <= range
                        && start.y() - next.y() <= range
                        && seen.add(next)) {
                    queue.add(next);
                }
            }
        }
        return null;
    }

    /** The formulaic assemblicator's single-item crafter: pattern in, stored input, crafted output. */
    public interface Crafting {
        /** The stack crafted from {@code pattern} (one cell per pattern slot), or null when none fits. */
        @Nullable ResourceStack craft(@NotNull Key world, @NotNull List<@Nullable ResourceVariant> pattern);
    }

    /**
     * This is set from outside and read by ticks. Each tick reads it once into a local, so the
     * null check and the call see the same instance.
     */
    private static volatile @Nullable Crafting crafting;

    /** Installs the addon's crafting matcher; until then the assemblicator idles. */
    public static void setCrafting(@Nullable Crafting value) {
        crafting = value;
    }

    /** The formulaic assemblicator: crafts the pattern's single item from the stored input. */
    @NotNull
    public static MachineBehavior.Factory assemblicator(long defaultEnergy, long defaultTicks) {
        var energyKey = ConfigKey.whole("energy", defaultEnergy, 0, 1_000_000_000_000L).clamped();
        var ticksKey = ConfigKey.whole("ticks", defaultTicks, 1, 72_000).clamped();
        return type -> context -> {
            long energy = context.options().get(energyKey);
            long ticks = context.options().get(ticksKey);
            Crafting recipe = crafting;
            List<StorageView> cells = context.storage("pattern").views();
            List<@Nullable ResourceVariant> pattern = new ArrayList<>();
            for (StorageView cell : cells) {
                pattern.add(cell.isEmpty() ? null : cell.variant());
            }
            // An all-empty pattern never reaches the matcher.
            @Nullable ResourceStack result = recipe == null || pattern.stream().allMatch(Objects::isNull)
                    ? null
                    : recipe.craft(context.machine().position().world(), pattern);
            if (result == null) {
                context.setActive(false);
                context.waitForInput();
                return;
            }
            // The pattern's inputs must be available in the input slots.
            Map<ResourceVariant, Long> needed = new HashMap<>();
            // One unit is needed per filled cell. Three cells holding the same item and one
            // holding another give {first: 3, second: 1}.
            for (ResourceVariant variant : pattern) {
                if (variant != null) {
                    needed.merge(variant, 1L, Long::sum);
                }
            }
            long cost = context.modifiedCost(MekanizedContent.ENERGY, energy);
            boolean crafted;
            try (var transaction = context.transactions().openOuter()) {
                // The &= keeps running every step after a failure. That is harmless, because
                // nothing is committed unless all of them succeeded.
                crafted = MachineParts.pay(context.storage("energy"), cost, transaction);
                for (var entry : needed.entrySet()) {
                    crafted &= context.storage("input")
                            .extract(entry.getKey(), entry.getValue(), transaction)
                            == entry.getValue();
                }
                // The output must take the whole crafted stack, or the craft is rolled back.
                crafted &= context.storage("output").insert(result.variant(), result.amount(), transaction)
                        == result.amount();
                if (crafted) {
                    transaction.commit();
                }
            }
            context.setActive(crafted);
            if (crafted) {
                context.wakeIn(Math.max(1, context.modified(StandardModifiers.PROCESS_DURATION, ticks)));
            } else {
                context.waitForInput();
            }
        };
    }

    /** Whether the machine's redstone setting lets it fire now. */
    static boolean redstoneAllows(MachineContext context) {
        // Any value other than "low" or "high", including "ignored", lets the machine fire.
        return switch (context.get(UtilityMachines.REDSTONE)) {
            case "low" -> context.world().redstonePower() == 0;
            case "high" -> context.world().redstonePower() > 0;
            default -> true;
        };
    }

    /** The mekanized machines that take a beam's energy instead of being broken by it. */
    static final Set<String> LASER_RECEIVERS = Set.of("laser_amplifier", "laser_tractor_beam");

    /** How many blocks a beam travels from the emitter. */
    public static final ConfigKey<Integer> BEAM_RANGE =
            ConfigKey.integer("range", 64, 1, 256).clamped();

    /**
     * The J per point of hardness a block must absorb before it breaks; blocks with negative
     * hardness never break.
     */
    public static final ConfigKey<Long> ENERGY_PER_HARDNESS =
            ConfigKey.whole("energy-per-hardness", 100_000, 1, 1_000_000_000_000L).clamped();
    /** The color of the beam's particle line. */
    private static final int BEAM_COLOR = 0xFF2020;

    /** The laser: fires its joules down the facing, breaking blocks or feeding machines in line. */
    @NotNull
    public static MachineBehavior.Factory laser(long defaultPerTick, boolean fromStorage, boolean collects) {
        var perTickKey = ConfigKey.whole("energy-per-tick", defaultPerTick, 1, 1_000_000_000_000L).clamped();
        return type -> new MachineBehavior() {
            // Beam state for this behavior object: the block being heated, the joules it has
            // absorbed, and the game time of the last particle line.
            private BlockPosition target;
            private long heat;
            private long lastParticles;

            @Override
            public void tick(@NotNull MachineContext context) {
                // Redstone control: a gated laser neither fires nor accumulates heat, and waits out
                // the signal.
                if (!redstoneAllows(context)) {
                    idle(context, 20);
                    return;
                }
                long perTick = context.options().get(perTickKey);
                long fired;
                try (var transaction = context.transactions().openOuter()) {
                    fired = context.storage("energy")
                            .extract(MekanizedContent.ENERGY.variant(), perTick, transaction);
                    // A plain laser fires only a full tick's worth. On a shortfall it returns
                    // uncommitted, so the partial draw stays in the buffer.
                    if (!fromStorage && fired < perTick) {
                        idle(context, 20);
                        return;
                    }
                    // A laser that draws from storage fires whatever it has up to the per-tick
                    // amount; only zero idles it.
                    if (fired <= 0) {
                        // The amplifier with an empty buffer waits out the recharge instead of
                        // spinning a tick budget against nothing.
                        idle(context, 20);
                        return;
                    }
                    transaction.commit();
                }
                context.setActive(true);
                BlockPosition end = fire(context, fired);
                // The particle line is drawn at most once every 10 game ticks, however often the
                // beam fires.
                if (end != null && context.gameTime() - lastParticles >= 10) {
                    context.world().particleLine(end, BEAM_COLOR);
                    lastParticles = context.gameTime();
                }
                context.wakeIn(1); // beams fire every tick
            }

            // Idling drops the target and its heat, so a gated or starved beam starts over on the
            // block.
            private void idle(MachineContext context, long ticks) {
                context.setActive(false);
                target = null;
                heat = 0;
                context.wakeIn(ticks);
            }

            /**
             * Marches the beam from the emitter. Returns the endpoint for the particle line: the
             * feed target, the struck block, or the last block within range.
             */
            private @Nullable BlockPosition fire(MachineContext context, long joules) {
                var origin = context.machine().position();
                var facing = context.machine().facing();
                BlockPosition at = origin.position();
                int range = context.options().get(BEAM_RANGE);
                // The beam checks blocks 1 to range ahead; past that nothing is touched, and the
                // last position checked is returned.
                for (int stepped = 1; stepped <= range; stepped++) {
                    at = at.relative(facing);
                    Key block = context.world().blockAt(at);
                    if (block == null) {
                        return at; // no block known here: the beam stops
                    }
                    if (block.equals(MekanizedContent.key("laser_focus_matrix"))) {
                        // A focus matrix feeds the ignition buffer of the multiblock it belongs to.
                        var multiblock = Multiblocks.containing(new WorldPosition(origin.world(), at));
                        if (multiblock != null) {
                            // The joules go to the "ignition" storage at the multiblock's anchor,
                            // not at the matrix block itself.
                            context.machines().storage(multiblock.anchor(), "ignition").ifPresent(ignition -> {
                                try (var transaction = context.transactions().openOuter()) {
                                    ignition.insert(MekanizedContent.ENERGY.variant(), joules, transaction);
                                    transaction.commit();
                                }
                            });
                        }
                        return at;
                    }
                    // The namespace guard: only mekanized's own receivers catch the beam.
                    if (LASER_RECEIVERS.contains(block.value()) && block.namespace().equals("mekanized")) {
                        var receiver = context.machines()
                                .storage(new WorldPosition(origin.world(), at), "energy");
                        if (receiver.isPresent()) {
                            try (var transaction = context.transactions().openOuter()) {
                                receiver.get().insert(MekanizedContent.ENERGY.variant(), joules, transaction);
                                transaction.commit();
                            }
                            // Woken so the receiver acts on the new energy without waiting for its
                            // own timer.
                            context.machines().wake(
                                    new WorldPosition(origin.world(), at));
                        }
                        return at;
                    }
                    if (AIR.contains(block) || context.world().fluidAt(at) != null) {
                        continue; // air and fluid pass through
                    }
                    if (UtilityMachines.isPersonal(block)) {
                        return at; // owned machines are not the laser's to break
                    }
                    float hardness = context.world().blockHardness(at);
                    if (hardness < 0) {
                        return at; // unbreakable: the beam stops on it
                    }
                    // Heat belongs to one block; aiming at a different block starts again from
                    // zero.
                    if (!at.equals(target)) {
                        target = at;
                        heat = 0;
                    }
                    heat += joules;
                    // Example: hardness 1.5 at 100,000 J per point needs 150,000 J, which is 30
                    // ticks at 5,000 J. The cast drops fractions, and hardness 0 still needs 1 J.
                    long required = Math.max(1, (long) (hardness * context.options().get(ENERGY_PER_HARDNESS)));
                    // If the break fails, the heat is kept and the block is hit again next tick.
                    if (heat >= required && context.world().breakBlock(at)) {
                        target = null;
                        heat = 0;
                        if (collects) {
                            collect(context, at);
                        }
                    }
                    // Broken or not, the beam ends here this tick; blocks behind it are reached on
                    // later ticks.
                    return at; // a breaking block catches the beam
                }
                return at;
            }

            private void collect(MachineContext context, BlockPosition at) {
                ResourceHandler items = context.storage("items");
                for (ResourceStack drop : context.world().collectItems(at)) {
                    // Each drop uses its own transaction, so a drop that cannot be stored does not
                    // hold back the others.
                    try (var transaction = context.transactions().openOuter()) {
                        items.insert(drop.variant(), drop.amount(), transaction);
                        transaction.commit();
                    }
                }
            }
        };
    }

    // --- The oredictionificator ---

    /** Creates an item variant from an item id. */
    private static volatile @Nullable Function<Key, ResourceVariant> itemFactory;

    /** Installs the item-variant factory; until then the oredictionificator moves nothing. */
    public static void setItemFactory(@Nullable Function<Key, ResourceVariant> factory) {
        itemFactory = factory;
    }

    /**
     * The materials whose common-tag families are converted to mekanized's own items. The
     * conversion looks the tag up first — {@code c:ingots/iron} for an iron ingot — and resolves
     * an item only when that tag actually carries it.
     */
    private static final List<String> MATERIALS = List.of(
            "osmium", "tin", "lead", "uranium", "bronze", "steel", "fluorite", "refined_obsidian",
            "refined_glowstone", "raw_osmium", "raw_tin", "raw_lead", "raw_uranium", "iron", "gold",
            "copper", "diamond", "emerald", "lapis", "quartz", "coal", "charcoal", "netherite",
            "obsidian", "sulfur", "lithium", "salt", "wood");

    /** The standard item for a tagged stack, or null when it is none or already one. */
    static @Nullable Key standardItem(ResourceTags tags, Key item) {
        // The first material, then the first family, whose tag carries the item wins, so the order
        // of MATERIALS matters.
        for (String material : MATERIALS) {
            String[][] families = {
                {"ingots", "ingot_" + material}, {"dusts", "dust_" + material},
                {"nuggets", "nugget_" + material}, {"storage_blocks", "block_" + material},
                {"raw_materials", "raw_" + material}, {"ores", material + "_ore"},
            };
            for (String[] family : families) {
                // For material "iron" and family "ingots" this is the tag c:ingots/iron, and the
                // target is MekanizedContent.key("ingot_iron").
                Key tag = Key.key("c", family[0] + "/" + material);
                if (tags.containsItem(tag, item)) {
                    Key target = MekanizedContent.key(family[1]);
                    // An item already in standard form gives null, so it is moved unchanged.
                    return target.equals(item) ? null : target;
                }
            }
        }
        return null;
    }

    /** The oredictionificator: moves each input stack to the output, as its standard item where one exists. */
    @NotNull
    public static MachineBehavior.Factory oredictionificator() {
        return type -> new MachineBehavior() {
            // Results are cached per variant, misses included, and never cleared. Tag changes
            // after a variant's first lookup are not seen.
            private final Map<ResourceVariant, Optional<ResourceVariant>> known = new HashMap<>();

            @Override
            public void tick(@NotNull MachineContext context) {
                var factory = itemFactory;
                ResourceHandler input = context.storage("input");
                for (StorageView stack : input.views()) {
                    // Until a factory is installed every stack is skipped and nothing moves.
                    if (stack.isEmpty() || factory == null) {
                        continue;
                    }
                    ResourceVariant variant = stack.variant();
                    ItemData data = variant.components().get(Items.DATA);
                    if (data == null) {
                        continue; // not an item stack: not ours to convert
                    }
                    ResourceVariant target = known
                            .computeIfAbsent(variant, unused -> {
                                Key standard = standardItem(context.tags(), data.item());
                                // Optional.empty records a miss. A null result from
                                // computeIfAbsent would store nothing, so the tags would be
                                // scanned again every tick.
                                return Optional.ofNullable(standard == null ? null : factory.apply(standard));
                            })
                            .orElse(null);
                    try (var transaction = context.transactions().openOuter()) {
                        // Insertion first finds how much the output accepts. Exactly that much is
                        // then taken from the input, and both are committed only if the input
                        // yields all of it.
                        long moved = context.storage("output")
                                .insert(target == null ? variant : target, stack.amount(), transaction);
                        if (moved > 0 && input.extract(variant, moved, transaction) == moved) {
                            transaction.commit();
                        }
                    }
                }
                context.waitForInput();
            }
        };
    }

    /** The industrial alarm: chimes its sound for as long as its redstone input is powered. */
    @NotNull
    public static MachineBehavior.Factory alarm(@NotNull Key sound) {
        return type -> context -> {
            // The input is polled every 40 ticks; while powered the sound plays at volume 2 and
            // pitch 1.
            boolean powered = context.world().redstonePower() > 0;
            context.setActive(powered);
            if (powered) {
                context.world().playSound(sound, 2f, 1f);
            }
            context.wakeIn(40);
        };
    }
}
