// Stand-in for MachineEngine (fr.syrelia.machineengine.api): the members Mekanized calls.
package fr.syrelia.machineengine.api.multiblock;

import fr.syrelia.machineengine.api.config.BlockOptions;
import fr.syrelia.machineengine.api.machine.MachineBehavior;
import fr.syrelia.machineengine.api.machine.MachineContext;
import fr.syrelia.machineengine.api.machine.MachineDataKey;
import fr.syrelia.machineengine.api.machine.MachineType;
import fr.syrelia.machineengine.standin.Member;
import org.jetbrains.annotations.Nullable;

import java.util.List;
import java.util.Map;

/** A multiblock member block as declared: the types it joins, its role and the role's settings. */
public record MultiblockMember(List<MultiblockType> types, @Nullable MachineDataKey<String> portMode, Role role,
                               @Nullable AnchorTask task, long everyTicks, List<String> insertInto,
                               List<String> extractFrom, boolean exclusive, @Nullable String storage,
                               @Nullable Rate rate, Map<String, List<String>> pushesByMode)
        implements MachineBehavior.Factory {

    public enum Role { FRAME, VALVE, PORT, MODAL }

    public static Builder of(final List<MultiblockType> types) {
        return new Builder(types);
    }

    @Override
    public MachineBehavior create(final MachineType type) {
        return new Member(this);
    }

    /** Work the structure's anchor does, its storages holding the pooled amounts. */
    @FunctionalInterface
    public interface AnchorTask {
        void run(MachineContext anchor, MultiblockStructure structure);
    }

    /** A port's rate per tick in a formed structure. */
    @FunctionalInterface
    public interface Rate {
        long of(MultiblockStructure structure, BlockOptions options);
    }

    public static final class Builder {
        private final List<MultiblockType> types;
        private @Nullable MachineDataKey<String> portMode;

        private Builder(final List<MultiblockType> types) {
            this.types = List.copyOf(types);
        }

        public Builder portMode(final MachineDataKey<String> key) {
            portMode = key;
            return this;
        }

        public MachineBehavior.Factory frame() {
            return member(Role.FRAME, null, 0, List.of(), List.of(), false, null, null, Map.of());
        }

        public MachineBehavior.Factory frame(final AnchorTask task, final long everyTicks) {
            return member(Role.FRAME, task, everyTicks, List.of(), List.of(), false, null, null, Map.of());
        }

        public MachineBehavior.Factory valve(final List<String> insertInto, final List<String> extractFrom) {
            return member(Role.VALVE, null, 0, insertInto, extractFrom, false, null, null, Map.of());
        }

        /** A valve inserting into and extracting from the same storages; exclusive: one resource kind at a time. */
        public MachineBehavior.Factory valve(final List<String> storages, final boolean exclusive) {
            return member(Role.VALVE, null, 0, storages, storages, exclusive, null, null, Map.of());
        }

        public MachineBehavior.Factory port(final String storage, final Rate rate) {
            return member(Role.PORT, null, 0, List.of(storage), List.of(storage), false, storage, rate, Map.of());
        }

        public MachineBehavior.Factory modal(final List<String> insertInto, final Map<String, List<String>> pushesByMode) {
            return member(Role.MODAL, null, 0, insertInto, List.of(), false, null, null, pushesByMode);
        }

        private MultiblockMember member(final Role role, final @Nullable AnchorTask task, final long everyTicks,
                                        final List<String> insertInto, final List<String> extractFrom,
                                        final boolean exclusive, final @Nullable String storage,
                                        final @Nullable Rate rate, final Map<String, List<String>> pushesByMode) {
            return new MultiblockMember(types, portMode, role, task, everyTicks, List.copyOf(insertInto),
                    List.copyOf(extractFrom), exclusive, storage, rate, Map.copyOf(pushesByMode));
        }
    }
}
