// Stand-in for MachineEngine: a placed machine, its instance and its context (internal to the stand-in).
package fr.syrelia.machineengine.standin;

import fr.syrelia.machineengine.api.capability.Capabilities;
import fr.syrelia.machineengine.api.capability.CapabilityKey;
import fr.syrelia.machineengine.api.config.BlockOptions;
import fr.syrelia.machineengine.api.error.MachineError;
import fr.syrelia.machineengine.api.machine.MachineAction;
import fr.syrelia.machineengine.api.machine.MachineBehavior;
import fr.syrelia.machineengine.api.machine.MachineContext;
import fr.syrelia.machineengine.api.machine.MachineDataKey;
import fr.syrelia.machineengine.api.machine.MachineEnvironment;
import fr.syrelia.machineengine.api.machine.MachineEvents;
import fr.syrelia.machineengine.api.machine.MachineInstance;
import fr.syrelia.machineengine.api.machine.MachineType;
import fr.syrelia.machineengine.api.machine.PortDefinition;
import fr.syrelia.machineengine.api.machine.PortDirection;
import fr.syrelia.machineengine.api.machine.PushResult;
import fr.syrelia.machineengine.api.machine.StorageDefinition;
import fr.syrelia.machineengine.api.machine.WakeReason;
import fr.syrelia.machineengine.api.recipe.ProcessingRecipe;
import fr.syrelia.machineengine.api.registry.RegistryAccess;
import fr.syrelia.machineengine.api.resource.ResourceType;
import fr.syrelia.machineengine.api.resource.ResourceVariant;
import fr.syrelia.machineengine.api.resource.tag.ResourceTags;
import fr.syrelia.machineengine.api.transfer.ResourceHandler;
import fr.syrelia.machineengine.api.transfer.StorageView;
import fr.syrelia.machineengine.api.transfer.Transaction;
import fr.syrelia.machineengine.api.transfer.TransactionManager;
import fr.syrelia.machineengine.api.upgrade.Modifier;
import fr.syrelia.machineengine.api.upgrade.ModifierType;
import fr.syrelia.machineengine.api.upgrade.StandardModifiers;
import fr.syrelia.machineengine.api.upgrade.UpgradeType;
import fr.syrelia.machineengine.api.world.Direction;
import fr.syrelia.machineengine.api.world.RelativeSide;
import fr.syrelia.machineengine.api.world.WorldPosition;
import org.bukkit.block.Block;
import org.bukkit.block.Container;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Random;
import java.util.Set;
import java.util.function.Predicate;
import java.util.logging.Level;
import java.util.random.RandomGenerator;

/** A placed machine: storages, data, ports, upgrades, behaviour; it ticks when due ({@link #wakeIn}, {@link #wake}). */
public final class Machine implements MachineInstance, MachineContext {

    private final WorldPosition position;
    private final MachineType type;
    private final Direction facing;
    private final BlockOptions options;
    private final Map<String, Storage> storages = new LinkedHashMap<>();
    private final Map<String, Object> data = new HashMap<>();
    private final Map<String, PortDirection> portDirections = new HashMap<>();
    private final Map<String, Set<RelativeSide>> portSides = new HashMap<>();
    private final Map<UpgradeType, Integer> upgrades = new LinkedHashMap<>();
    private final Set<Machine> pushers = new HashSet<>();
    private final MachineBehavior behavior;
    private final Random random = new Random();
    private boolean active;
    private long due;
    private @Nullable ProcessingRecipe process;

    Machine(final WorldPosition position, final MachineType type, final Direction facing, final BlockOptions options) {
        this.position = position;
        this.type = type;
        this.facing = facing;
        this.options = new MachineOptions(options, type);
        for (final StorageDefinition storage : type.storages()) {
            storages.put(storage.id(), new Storage(this, storage));
        }
        this.behavior = type.behavior() == null ? MachineContext::sleep : type.behavior().create(type);
        this.due = MachineRuntime.gameTime() + 1;
    }

    // ---- the engine's side

    MachineBehavior behavior() {
        return behavior;
    }

    boolean due(final long now) {
        return due <= now;
    }

    void tick(final long now) {
        due = now + 1;
        try {
            behavior.tick(this);
        } catch (RuntimeException | LinkageError e) {
            Engine.logger().log(Level.SEVERE, "The machine " + this + " failed to tick", e);
            due = now + 20;
        }
    }

    /**
     * Its stock changed through a committed move: woken if it sleeps or waits for input, unless the move is its own
     * tick's (one that asked to wake in n ticks keeps its time); a taking also wakes the machines that push into it.
     */
    void stockChanged(final WakeReason reason) {
        if (MachineRuntime.ticking() != this && due == Long.MAX_VALUE) {
            wake(reason);
        }
        if (reason == WakeReason.RESOURCE_EXTRACTED) {
            pushers.stream().filter(pusher -> MachineRuntime.ticking() != pusher && pusher.due == Long.MAX_VALUE)
                    .forEach(pusher -> pusher.wake(reason));
        }
    }

    /** Takes the stock (as far as it fits), data, port settings and accepted upgrades of the machine it replaces. */
    void takeOver(final Machine old) {
        try (Transaction transaction = EngineTransaction.openOuter()) {
            old.storages.forEach((id, storage) -> {
                for (final StorageView view : storage.views()) {
                    if (!view.isEmpty() && storages.containsKey(id)) {
                        storages.get(id).insert(view.variant(), view.amount(), transaction);
                    }
                }
            });
            transaction.commit();
        }
        data.putAll(old.data);
        old.portDirections.forEach((port, direction) -> {
            if (type.ports().stream().anyMatch(each -> each.id().equals(port))) {
                portDirections.put(port, direction);
            }
        });
        old.portSides.forEach((port, sides) -> {
            if (type.ports().stream().anyMatch(each -> each.id().equals(port))) {
                portSides.put(port, sides);
            }
        });
        old.upgrades.forEach((upgrade, count) -> {
            if (type.accepts(upgrade)) {
                upgrades.put(upgrade, count);
            }
        });
    }

    BlockOptions blockOptions() {
        return ((MachineOptions) options).block();
    }

    /** The running process, set by {@link fr.syrelia.machineengine.api.machine.ProcessingBehavior}. */
    public void process(final @Nullable ProcessingRecipe recipe) {
        process = recipe;
    }

    /** The direction a side of the machine looks toward. */
    public Direction direction(final RelativeSide side) {
        return switch (side) {
            case FRONT -> facing;
            case BACK -> facing.opposite();
            case TOP -> Direction.UP;
            case BOTTOM -> Direction.DOWN;
            case RIGHT -> clockwise(facing);
            case LEFT -> clockwise(facing).opposite();
        };
    }

    /** The side of the machine that looks toward a direction. */
    public RelativeSide side(final Direction direction) {
        for (final RelativeSide side : RelativeSide.values()) {
            if (direction(side) == direction) {
                return side;
            }
        }
        throw new IllegalStateException("no side toward " + direction);
    }

    private static Direction clockwise(final Direction direction) {
        return switch (direction) {
            case NORTH -> Direction.EAST;
            case EAST -> Direction.SOUTH;
            case SOUTH -> Direction.WEST;
            case WEST -> Direction.NORTH;
            case UP, DOWN -> direction;
        };
    }

    /** The ports open on a side. */
    public List<PortDefinition> ports(final RelativeSide side) {
        return type.ports().stream().filter(port -> portSides(port.id()).contains(side)).toList();
    }

    /** What moves through a port per tick: the block's option, else the port definition's rate. */
    public long portRate(final PortDefinition port) {
        return options.portRate(port.id(), port.ratePerTick());
    }

    /** Moves up to {@code max} of what {@code filter} accepts from a storage into another, committed. */
    static long move(final ResourceHandler from, final ResourceHandler to, final Predicate<ResourceVariant> filter,
                     final long max) {
        long moved = 0;
        for (final StorageView view : List.copyOf(from.views())) {
            final ResourceVariant variant = view.variant();
            if (moved >= max || variant == null || !filter.test(variant)) {
                continue;
            }
            try (Transaction transaction = EngineTransaction.openOuter()) {
                final long put = to.insert(variant, Math.min(view.amount(), max - moved), transaction);
                if (put > 0 && from.extract(variant, put, transaction) == put) {
                    transaction.commit();
                    moved += put;
                }
            }
        }
        return moved;
    }

    // ---- MachineInstance

    @Override
    public MachineContext context() {
        return this;
    }

    @Override
    public MachineType type() {
        return type;
    }

    @Override
    public void wake(final WakeReason reason) {
        behavior.onWake(this, reason);
        due = Math.min(due, MachineRuntime.gameTime() + 1);
    }

    @Override
    public WorldPosition position() {
        return position;
    }

    @Override
    public Snapshot inspect() {
        final Map<String, List<StorageView>> views = new LinkedHashMap<>();
        storages.keySet().forEach(id -> views.put(id, storage(id).views().stream()
                .<StorageView>map(view -> new Held(view.variant(), view.amount(), view.capacity())).toList()));
        return new Snapshot(type.key(), views);
    }

    /** A slot as it was when inspected. */
    private record Held(@Nullable ResourceVariant variant, long amount, long capacity) implements StorageView {

        @Override
        public boolean isEmpty() {
            return amount == 0;
        }
    }

    @Override
    public boolean isActive() {
        return active;
    }

    @Override
    public <T> Optional<T> capability(final CapabilityKey<T> key, final Direction side) {
        return key.equals(Capabilities.RESOURCE_HANDLER)
                ? Optional.of(key.type().cast(new SideHandler(this, side(side)))) : Optional.empty();
    }

    @Override
    public MachineAction.Outcome runAction(final String actionId, final MachineAction.Click click) {
        if (actionId.equals("upgrade")) {
            return Upgrades.click(this, click);
        }
        final MachineAction action = type.actions().get(actionId);
        return action == null ? MachineAction.Outcome.nothing() : action.run(this, click);
    }

    @Override
    public List<Map<String, String>> list(final String listId) {
        if (listId.equals("upgrades")) {
            return Upgrades.rows(this);
        }
        final var rows = type.lists().get(listId);
        return rows == null ? List.of() : rows.apply(this);
    }

    @Override
    public Collection<InstalledUpgrade> upgrades() {
        final List<InstalledUpgrade> installed = new ArrayList<>();
        upgrades.forEach((upgrade, count) -> installed.add(new InstalledUpgrade(upgrade, count)));
        return installed;
    }

    /** Sets how many of an upgrade are installed and tells the listeners. */
    void install(final UpgradeType upgrade, final int count) {
        if (count <= 0) {
            upgrades.remove(upgrade);
        } else {
            upgrades.put(upgrade, count);
        }
        Engine.events().fire(MachineEvents.UPGRADE_CHANGE, new MachineEvents.MachineEvent(this));
        wake(WakeReason.CONFIG_CHANGED);
    }

    int installed(final UpgradeType upgrade) {
        return upgrades.getOrDefault(upgrade, 0);
    }

    @Override
    public Direction facing() {
        return facing;
    }

    // ---- MachineContext

    @Override
    public ResourceHandler storage(final String storageId) {
        final ResourceHandler pooled = Member.pooled(this, storageId);
        if (pooled != null) {
            return pooled;
        }
        final Storage storage = storages.get(storageId);
        if (storage == null) {
            throw new IllegalArgumentException(type + " has no storage " + storageId);
        }
        return storage;
    }

    @Override
    public TransactionManager transactions() {
        return EngineTransaction::openOuter;
    }

    @Override
    public BlockOptions options() {
        return options;
    }

    @Override
    public void setActive(final boolean active) {
        this.active = active;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T get(final MachineDataKey<T> key) {
        return (T) data.getOrDefault(key.id(), key.defaultValue());
    }

    @Override
    public <T> void set(final MachineDataKey<T> key, final T value) {
        data.put(key.id(), value);
    }

    @Override
    public void wakeIn(final long ticks) {
        due = MachineRuntime.gameTime() + Math.max(1, ticks);
    }

    @Override
    public void waitForInput() {
        due = Long.MAX_VALUE;
    }

    @Override
    public void sleep() {
        due = Long.MAX_VALUE;
    }

    @Override
    public void block(final MachineError error, final long ticks) {
        wakeIn(ticks);
    }

    /**
     * Into the neighbour's ports that take insertion on the side facing this machine, each up to its rate (it is woken
     * when their stock is taken from), or into a neighbouring container's inventory.
     */
    @Override
    public PushResult push(final RelativeSide side, final String storageId, final Predicate<ResourceVariant> filter,
                           final long maxAmount) {
        final Direction toward = direction(side);
        if (!(Engine.machines().get(position.relative(toward)) instanceof Machine neighbour)) {
            return new PushResult(neighbor(side, Capabilities.RESOURCE_HANDLER)
                    .map(container -> move(storage(storageId), container, filter, maxAmount)).orElse(0L));
        }
        neighbour.pushers.add(this);
        long moved = 0;
        for (final PortDefinition port : neighbour.ports(neighbour.side(toward.opposite()))) {
            if (neighbour.portDirection(port.id()) != PortDirection.OUTPUT) {
                moved += move(storage(storageId), neighbour.storage(port.storage()),
                        variant -> filter.test(variant) && port.filter().test(variant, EngineTags.INSTANCE),
                        Math.min(maxAmount - moved, neighbour.portRate(port)));
            }
        }
        return new PushResult(moved);
    }

    @Override
    public ResourceTags tags() {
        return EngineTags.INSTANCE;
    }

    @Override
    public MachineEnvironment environment() {
        return new MachineWorld(this);
    }

    @Override
    public MachineInstance machine() {
        return this;
    }

    @Override
    public Recipes recipes() {
        return new Recipes() {
            @Override
            public <R> Iterable<R> all(final fr.syrelia.machineengine.api.recipe.RecipeType<R> recipeType) {
                final List<R> found = new ArrayList<>();
                for (final var recipe : Engine.registries().recipes) {
                    if (recipe.type().equals(recipeType) && recipeType.recipeClass().isInstance(recipe)) {
                        found.add(recipeType.recipeClass().cast(recipe));
                    }
                }
                return found;
            }
        };
    }

    @Override
    public PortDirection portDirection(final String portId) {
        return portDirections.getOrDefault(portId, port(portId).direction());
    }

    @Override
    public Set<RelativeSide> portSides(final String portId) {
        return portSides.getOrDefault(portId, port(portId).sides());
    }

    @Override
    public void setPortDirection(final String portId, final PortDirection direction) {
        port(portId);
        portDirections.put(portId, direction);
    }

    @Override
    public void setPortSides(final String portId, final Set<RelativeSide> sides) {
        port(portId);
        portSides.put(portId, sides.isEmpty() ? Set.of() : Set.copyOf(EnumSet.copyOf(sides)));
    }

    private PortDefinition port(final String portId) {
        return type.ports().stream().filter(port -> port.id().equals(portId)).findFirst()
                .orElseThrow(() -> new IllegalArgumentException(type + " has no port " + portId));
    }

    @Override
    public Process process() {
        return () -> process;
    }

    /**
     * The base changed by the installed upgrades' modifiers of that type, per upgrade installed: additions, then
     * per-mille additions of the base, then per-mille multiplications of the total.
     */
    @Override
    public long modified(final ModifierType modifierType, final long base) {
        double added = 0;
        double factor = 1;
        boolean any = false;
        for (final Map.Entry<UpgradeType, Integer> installed : upgrades.entrySet()) {
            for (final Modifier modifier : installed.getKey().modifiers()) {
                if (!modifier.type().equals(modifierType)) {
                    continue;
                }
                any = true;
                final int count = installed.getValue();
                switch (modifier.operation()) {
                    case ADD -> added += (double) modifier.value() * count;
                    case ADD_MULTIPLIED_BASE -> added += base * (modifier.value() / 1000.0) * count;
                    case MULTIPLY_TOTAL -> factor *= Math.pow(1 + modifier.value() / 1000.0, count);
                }
            }
        }
        if (!any) {
            return base;
        }
        final long result = Math.round(Math.min(Long.MAX_VALUE, (base + added) * factor));
        return modifierType.nonNegative() ? Math.max(0, result) : result;
    }

    /** Changed by the process-cost modifiers, general then of the type's category. */
    @Override
    public long modifiedCost(final ResourceType resourceType, final long base) {
        return modified(StandardModifiers.processCost(resourceType.category()),
                modified(StandardModifiers.PROCESS_COST, base));
    }

    @Override
    public World world() {
        return new MachineWorld(this);
    }

    @Override
    public Machines machines() {
        return new Machines() {
            @Override
            public Optional<ResourceHandler> storage(final WorldPosition at, final String storageId) {
                return Engine.machines().get(at) instanceof Machine machine && machine.storages.containsKey(storageId)
                        ? Optional.of(machine.storage(storageId)) : Optional.empty();
            }

            @Override
            public boolean wake(final WorldPosition at) {
                final MachineInstance machine = Engine.machines().get(at);
                if (machine != null) {
                    machine.wake(WakeReason.INPUT_CHANGED);
                }
                return machine != null;
            }
        };
    }

    /** A neighbouring machine's ports on the side facing this one, or a vanilla container's slots. */
    @Override
    public <T> Optional<T> neighbor(final RelativeSide side, final CapabilityKey<T> capability) {
        final Direction toward = direction(side);
        final MachineInstance neighbour = Engine.machines().get(position.relative(toward));
        if (neighbour != null) {
            return neighbour.capability(capability, toward.opposite());
        }
        return capability.equals(Capabilities.RESOURCE_HANDLER)
                && new MachineWorld(this).block(position.position().relative(toward)) instanceof Block block
                && block.getState(false) instanceof Container container
                ? Optional.of(capability.type().cast(new ContainerHandler(container.getInventory()))) : Optional.empty();
    }

    @Override
    public RandomGenerator random() {
        return random;
    }

    @Override
    public long gameTime() {
        return MachineRuntime.gameTime();
    }

    @Override
    public RegistryAccess registries() {
        return Engine.registries();
    }

    @Override
    public @NotNull String toString() {
        return type + " at " + position.world().asString() + " " + position.position().x() + " "
                + position.position().y() + " " + position.position().z();
    }
}
