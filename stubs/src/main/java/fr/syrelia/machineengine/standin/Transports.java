// Stand-in for MachineEngine: cables, tubes and pipes between machine ports (internal to the stand-in).
package fr.syrelia.machineengine.standin;

import fr.syrelia.machineengine.api.machine.PortDefinition;
import fr.syrelia.machineengine.api.machine.PortDirection;
import fr.syrelia.machineengine.api.network.TransportSideMode;
import fr.syrelia.machineengine.api.network.TransportType;
import fr.syrelia.machineengine.api.resource.ResourceVariant;
import fr.syrelia.machineengine.api.transfer.ResourceHandler;
import fr.syrelia.machineengine.api.transfer.Transaction;
import fr.syrelia.machineengine.api.world.Direction;
import fr.syrelia.machineengine.api.world.WorldPosition;
import net.kyori.adventure.key.Key;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Deque;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Transport blocks by position: touching ones of a network type form a network that each tick moves, up to its slowest
 * rate, from extracting ports beside it to inserting ones, shared evenly over those that take it (a share one cannot
 * take goes to the others); side modes PULL, PUSH, NONE limit a side.
 */
public final class Transports {

    private record Node(TransportType type, Map<Direction, TransportSideMode> modes) {
    }

    /** A port of a machine beside the network. */
    private record End(Machine machine, PortDefinition port, ResourceHandler storage) {
    }

    private static final Map<WorldPosition, Node> NODES = new LinkedHashMap<>();

    private Transports() {
    }

    static void reset() {
        NODES.clear();
    }

    static void place(final WorldPosition position, final TransportType type) {
        NODES.put(position, new Node(type, new EnumMap<>(Direction.class)));
    }

    static boolean remove(final WorldPosition position) {
        return NODES.remove(position) != null;
    }

    /** The id of the transport there, or null. */
    public static @Nullable Key at(final WorldPosition position) {
        final Node node = NODES.get(position);
        return node == null ? null : node.type().key();
    }

    /** Moves a transport side to its next mode (DEFAULT, PULL, PUSH, NONE); null where there is no transport. */
    public static @Nullable TransportSideMode cycle(final WorldPosition position, final Direction side) {
        final Node node = NODES.get(position);
        if (node == null) {
            return null;
        }
        final TransportSideMode next = TransportSideMode.values()[(mode(node, side).ordinal() + 1)
                % TransportSideMode.values().length];
        node.modes().put(side, next);
        return next;
    }

    private static TransportSideMode mode(final Node node, final Direction side) {
        return node.modes().getOrDefault(side, TransportSideMode.DEFAULT);
    }

    static void tick() {
        final Set<WorldPosition> seen = new HashSet<>();
        for (final WorldPosition start : List.copyOf(NODES.keySet())) {
            if (seen.add(start)) {
                move(network(start, seen));
            }
        }
    }

    /** The transports joined to {@code start}. */
    private static List<WorldPosition> network(final WorldPosition start, final Set<WorldPosition> seen) {
        final List<WorldPosition> network = new ArrayList<>();
        final Deque<WorldPosition> next = new ArrayDeque<>(List.of(start));
        while (!next.isEmpty()) {
            final WorldPosition at = next.poll();
            network.add(at);
            final Node node = NODES.get(at);
            for (final Direction direction : Direction.values()) {
                final WorldPosition beside = at.relative(direction);
                final Node other = NODES.get(beside);
                if (other != null && other.type().network().equals(node.type().network())
                        && mode(node, direction) != TransportSideMode.NONE
                        && mode(other, direction.opposite()) != TransportSideMode.NONE && seen.add(beside)) {
                    next.add(beside);
                }
            }
        }
        return network;
    }

    private static void move(final List<WorldPosition> network) {
        long rate = Long.MAX_VALUE;
        final List<End> sources = new ArrayList<>();
        final List<End> sinks = new ArrayList<>();
        TransportType carrier = null;
        for (final WorldPosition at : network) {
            final Node node = NODES.get(at);
            carrier = node.type();
            rate = Math.min(rate, node.type().ratePerTick());
            for (final Direction direction : Direction.values()) {
                final TransportSideMode mode = mode(node, direction);
                if (mode == TransportSideMode.NONE
                        || !(Engine.machines().get(at.relative(direction)) instanceof Machine machine)) {
                    continue;
                }
                for (final PortDefinition port : machine.ports(machine.side(direction.opposite()))) {
                    final PortDirection flow = machine.portDirection(port.id());
                    final End end = new End(machine, port, machine.storage(port.storage()));
                    if (flow.allowsExtraction() && mode != TransportSideMode.PUSH && !sources.contains(end)) {
                        sources.add(end);
                    }
                    if (flow != PortDirection.OUTPUT && mode != TransportSideMode.PULL && !sinks.contains(end)) {
                        sinks.add(end);
                    }
                }
            }
        }
        final TransportType type = carrier;
        long budget = rate;
        for (final End source : sources) {
            // Each sink's trial move runs once, not again at every comparison of the sort.
            final Map<End, Long> room = new HashMap<>();
            final List<End> targets = sinks.stream().filter(sink -> sink.storage() != source.storage())
                    .sorted(Comparator.comparingLong(sink -> room.computeIfAbsent(sink,
                            each -> move(type, source, each, Long.MAX_VALUE, false)))).toList();
            for (int i = 0; i < targets.size() && budget > 0; i++) {
                final End sink = targets.get(i);
                budget -= move(type, source, sink, Math.min(source.machine().portRate(source.port()),
                        (budget + targets.size() - i - 1) / (targets.size() - i)), true);
            }
        }
    }

    /** Moves up to {@code max} from source to sink, within the sink's rate; a trial ({@code keep} false) is undone. */
    private static long move(final TransportType type, final End source, final End sink, final long max,
                             final boolean keep) {
        try (Transaction transaction = EngineTransaction.openOuter()) {
            final long moved = Machine.move(source.storage(), sink.storage(), variant -> carries(type, source, variant)
                    && sink.port().filter().test(variant, EngineTags.INSTANCE),
                    Math.min(max, sink.machine().portRate(sink.port())));
            if (keep) {
                transaction.commit();
            }
            return moved;
        }
    }

    private static boolean carries(final TransportType type, final End source, final ResourceVariant variant) {
        return type.filter().test(variant, EngineTags.INSTANCE)
                && source.port().filter().test(variant, EngineTags.INSTANCE);
    }
}
