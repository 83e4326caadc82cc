// Stand-in for MachineEngine: the behaviour of a multiblock member block (internal to the stand-in).
package fr.syrelia.machineengine.standin;

import fr.syrelia.machineengine.api.capability.Capabilities;
import fr.syrelia.machineengine.api.machine.MachineBehavior;
import fr.syrelia.machineengine.api.machine.MachineContext;
import fr.syrelia.machineengine.api.machine.MachineInstance;
import fr.syrelia.machineengine.api.machine.StorageDefinition;
import fr.syrelia.machineengine.api.multiblock.MultiblockMember;
import fr.syrelia.machineengine.api.resource.ResourceVariant;
import fr.syrelia.machineengine.api.transfer.ResourceHandler;
import fr.syrelia.machineengine.api.transfer.StorageView;
import fr.syrelia.machineengine.api.transfer.TransactionContext;
import fr.syrelia.machineengine.api.world.Direction;
import fr.syrelia.machineengine.api.world.WorldPosition;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;

/**
 * A member block: out of a structure it tries to form one when it ticks; in one, the anchor checks the structure and
 * runs the frame task, other frames pool their storages, and valves and ports open their storages onto the pools.
 */
public final class Member implements MachineBehavior {

    private static final String INPUT = "input";

    private final MultiblockMember declaration;
    private long rateTick = -1;
    private long rateUsed;

    public Member(final MultiblockMember declaration) {
        this.declaration = declaration;
    }

    @Override
    public void onLoad(final @NotNull MachineContext context) {
        Structures.MEMBERS.put(context.machine().position(), this);
    }

    @Override
    public void onRemove(final @NotNull MachineContext context) {
        Structures.MEMBERS.remove(context.machine().position(), this);
        Structures.removed(context.machine().position());
    }

    @Override
    public void tick(final @NotNull MachineContext context) {
        final WorldPosition at = context.machine().position();
        Structures.Formed formed = Structures.of(at, declaration.types());
        if (formed == null) {
            formed = Structures.form(at, declaration.types());
        }
        if (formed == null) {
            context.sleep();
        } else if (formed.anchor().equals(at)) {
            anchor(context, formed);
        } else if (!extractPools(context).isEmpty() && declaration.role() != MultiblockMember.Role.VALVE) {
            push(context, formed);
            context.wakeIn(1);
        } else {
            context.sleep();
        }
    }

    private void anchor(final MachineContext context, Structures.Formed formed) {
        final long every = declaration.task() == null ? 20 : Math.max(1, declaration.everyTicks());
        final long now = context.gameTime();
        if (now - formed.lastTask >= every) {
            formed = Structures.check(formed);
            if (formed == null) {
                context.sleep();
                return;
            }
            formed.lastTask = now;
            if (declaration.task() != null) {
                declaration.task().run(context, formed);
            }
        }
        context.wakeIn(every - (now - formed.lastTask));
    }

    /** The extract pools' contents into the machines beside the structure. */
    private void push(final MachineContext context, final Structures.Formed formed) {
        final WorldPosition at = context.machine().position();
        for (final Direction direction : Direction.values()) {
            final WorldPosition beside = at.relative(direction);
            final MachineInstance neighbour = formed.contains(beside) ? null : Engine.machines().get(beside);
            final ResourceHandler into = neighbour == null ? null
                    : neighbour.capability(Capabilities.RESOURCE_HANDLER, direction.opposite()).orElse(null);
            for (final StorageDefinition own : into == null ? List.<StorageDefinition>of() : context.type().storages()) {
                Machine.move(context.storage(own.id()), into, variant -> true, Long.MAX_VALUE);
            }
        }
    }

    private String mode(final MachineContext context) {
        return declaration.portMode() == null ? INPUT : context.get(declaration.portMode());
    }

    private List<String> insertPools(final MachineContext context) {
        return switch (declaration.role()) {
            case FRAME -> List.of();
            case VALVE -> declaration.insertInto();
            case PORT, MODAL -> mode(context).equals(INPUT) ? declaration.insertInto() : List.of();
        };
    }

    private List<String> extractPools(final MachineContext context) {
        return switch (declaration.role()) {
            case FRAME -> List.of();
            case VALVE -> declaration.extractFrom();
            case PORT -> mode(context).equals(INPUT) ? List.of() : List.of(declaration.storage());
            case MODAL -> declaration.pushesByMode().getOrDefault(mode(context), List.of());
        };
    }

    /**
     * What a member's own storage is in a formed structure: the anchor's pool of that name for a frame, a window on
     * the pools for the others; null out of a structure, for the anchor itself, or for a storage it does not have.
     */
    static @Nullable ResourceHandler pooled(final Machine machine, final String storageId) {
        final Member member = Structures.MEMBERS.get(machine.position());
        final Structures.Formed formed = member == null ? null : Structures.of(machine.position(), member.declaration.types());
        final StorageDefinition own = machine.type().storages().stream().filter(each -> each.id().equals(storageId))
                .findFirst().orElse(null);
        if (formed == null || own == null || formed.anchor().equals(machine.position())
                || !(Engine.machines().get(formed.anchor()) instanceof Machine anchor)) {
            return null;
        }
        if (member.declaration.role() == MultiblockMember.Role.FRAME) {
            return has(anchor, storageId) ? anchor.storage(storageId) : null;
        }
        return member.new Window(machine, own, anchor, formed);
    }

    private static boolean has(final Machine machine, final String storageId) {
        return machine.type().storages().stream().anyMatch(each -> each.id().equals(storageId));
    }

    /** A valve's, port's or modal port's own storage opened onto the pools (only what its own filter accepts). */
    private final class Window implements ResourceHandler {

        private final Machine machine;
        private final StorageDefinition own;
        private final Machine anchor;
        private final Structures.Formed formed;

        private Window(final Machine machine, final StorageDefinition own, final Machine anchor,
                       final Structures.Formed formed) {
            this.machine = machine;
            this.own = own;
            this.anchor = anchor;
            this.formed = formed;
        }

        private boolean accepts(final ResourceVariant variant) {
            return own.filter().test(variant, EngineTags.INSTANCE);
        }

        /** What a port may still move this tick (its rate), else no limit. */
        private long allowance(final long amount) {
            if (declaration.rate() == null) {
                return amount;
            }
            if (rateTick != machine.gameTime()) {
                rateTick = machine.gameTime();
                rateUsed = 0;
            }
            return Math.min(amount, Math.max(0, declaration.rate().of(formed, machine.options()) - rateUsed));
        }

        @Override
        public List<StorageView> views() {
            final List<StorageView> views = new ArrayList<>();
            for (final String pool : extractPools(machine)) {
                if (has(anchor, pool)) {
                    anchor.storage(pool).views().stream()
                            .filter(view -> !view.isEmpty() && accepts(view.variant())).forEach(views::add);
                }
            }
            return views;
        }

        @Override
        public long insert(final ResourceVariant variant, final long amount, final TransactionContext transaction) {
            final List<String> pools = insertPools(machine);
            long put = 0;
            long left = allowance(amount);
            for (final String pool : accepts(variant) ? pools : List.<String>of()) {
                if (left > put && has(anchor, pool) && !(declaration.exclusive() && othersHold(pools, pool))) {
                    put += anchor.storage(pool).insert(variant, left - put, transaction);
                }
            }
            rateUsed += put;
            return put;
        }

        /** Another of the pools holds something (an exclusive valve takes one kind at a time). */
        private boolean othersHold(final List<String> pools, final String pool) {
            return anchor.storage(pool).views().stream().allMatch(StorageView::isEmpty) && pools.stream()
                    .anyMatch(other -> !other.equals(pool) && has(anchor, other)
                            && anchor.storage(other).views().stream().anyMatch(view -> !view.isEmpty()));
        }

        @Override
        public long extract(final ResourceVariant variant, final long amount, final TransactionContext transaction) {
            long taken = 0;
            final long left = allowance(amount);
            for (final String pool : accepts(variant) ? extractPools(machine) : List.<String>of()) {
                if (left > taken && has(anchor, pool)) {
                    taken += anchor.storage(pool).extract(variant, left - taken, transaction);
                }
            }
            rateUsed += taken;
            return taken;
        }

        @Override
        public boolean supportsExtraction() {
            return !extractPools(machine).isEmpty();
        }
    }
}
