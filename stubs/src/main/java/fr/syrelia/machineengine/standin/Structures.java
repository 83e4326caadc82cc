// Stand-in for MachineEngine: formed multiblocks (internal to the stand-in).
package fr.syrelia.machineengine.standin;

import fr.syrelia.machineengine.api.machine.MachineInstance;
import fr.syrelia.machineengine.api.machine.WakeReason;
import fr.syrelia.machineengine.api.multiblock.MultiblockShape;
import fr.syrelia.machineengine.api.multiblock.MultiblockStructure;
import fr.syrelia.machineengine.api.multiblock.MultiblockType;
import fr.syrelia.machineengine.api.world.BlockPosition;
import fr.syrelia.machineengine.api.world.Direction;
import fr.syrelia.machineengine.api.world.WorldPosition;
import net.kyori.adventure.key.Key;
import net.momirealms.craftengine.bukkit.api.CraftEngineBlocks;
import net.momirealms.craftengine.core.block.ImmutableBlockState;
import org.bukkit.Bukkit;
import org.bukkit.NamespacedKey;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The formed multiblocks: a {@link MultiblockShape.Box} forms from a member block when its shell matches the shape; the
 * anchor is the box's lowest corner, whose storages are the pools.
 */
public final class Structures {

    /** A formed multiblock; {@code lastTask} is when the anchor last ran its frame task. */
    static final class Formed implements MultiblockStructure {
        final MultiblockType type;
        private final Key world;
        private final BlockPosition min;
        private final BlockPosition max;
        private final Map<Key, Long> counts;
        Map<String, Long> capacities = Map.of();
        long lastTask = Long.MIN_VALUE / 2;

        private Formed(final MultiblockType type, final Key world, final BlockPosition min, final BlockPosition max,
                       final Map<Key, Long> counts) {
            this.type = type;
            this.world = world;
            this.min = min;
            this.max = max;
            this.counts = counts;
        }

        @Override
        public long volume() {
            return (long) (max.x() - min.x() + 1) * height() * (max.z() - min.z() + 1);
        }

        @Override
        public int height() {
            return max.y() - min.y() + 1;
        }

        @Override
        public long count(final Key block) {
            return counts.getOrDefault(Key.key(block.namespace(), block.value()), 0L);
        }

        @Override
        public BlockPosition min() {
            return min;
        }

        @Override
        public BlockPosition max() {
            return max;
        }

        @Override
        public Key world() {
            return world;
        }

        @Override
        public WorldPosition anchor() {
            return new WorldPosition(world, min);
        }

        boolean contains(final WorldPosition at) {
            final BlockPosition p = at.position();
            return at.world().equals(world) && p.x() >= min.x() && p.x() <= max.x() && p.y() >= min.y()
                    && p.y() <= max.y() && p.z() >= min.z() && p.z() <= max.z();
        }

        @Override
        public String toString() {
            return type.key().asString() + " " + min + ".." + max;
        }
    }

    private static final List<Formed> FORMED = new ArrayList<>();
    private static final Map<WorldPosition, Formed> BY_ANCHOR = new HashMap<>();
    /** The member behaviours of the placed member blocks. */
    static final Map<WorldPosition, Member> MEMBERS = new HashMap<>();

    private Structures() {
    }

    static void reset() {
        FORMED.clear();
        BY_ANCHOR.clear();
        MEMBERS.clear();
    }

    /** The formed structure whose box holds the position, or null. */
    public static @Nullable Formed containing(final WorldPosition at) {
        for (final Formed formed : FORMED) {
            if (formed.contains(at)) {
                return formed;
            }
        }
        return null;
    }

    /** The formed structure of one of the types holding the position, or null. */
    static @Nullable Formed of(final WorldPosition at, final List<MultiblockType> types) {
        for (final Formed formed : FORMED) {
            if (types.contains(formed.type) && formed.contains(at)) {
                return formed;
            }
        }
        return null;
    }

    /** The pooled capacity of an anchor's storage, or null when the machine anchors no structure with that pool. */
    static @Nullable Long capacity(final WorldPosition machine, final String storage) {
        final Formed formed = BY_ANCHOR.get(machine);
        return formed == null ? null : formed.capacities.get(storage);
    }

    /** Forms a structure of the first of the types that stands around the member there; null when none does. */
    static @Nullable Formed form(final WorldPosition at, final List<MultiblockType> types) {
        for (final MultiblockType type : types) {
            final Formed formed = scan(type, at);
            if (formed != null) {
                FORMED.removeIf(old -> old.world.equals(formed.world) && overlap(old, formed) && unformed(old));
                FORMED.add(formed);
                BY_ANCHOR.put(formed.anchor(), formed);
                formed.capacities = capacities(formed);
                wakeMembers(formed);
                return formed;
            }
        }
        return null;
    }

    /** The structure scanned anew (counts and capacities current, task time kept); null, unformed, when it fell. */
    static @Nullable Formed check(final Formed formed) {
        final Formed fresh = scan(formed.type, formed.anchor());
        if (fresh == null || !fresh.min.equals(formed.min) || !fresh.max.equals(formed.max)) {
            unform(formed);
            return null;
        }
        fresh.lastTask = formed.lastTask;
        fresh.capacities = capacities(fresh);
        FORMED.set(FORMED.indexOf(formed), fresh);
        BY_ANCHOR.put(fresh.anchor(), fresh);
        return fresh;
    }

    /** A member block there went: its structure unforms. */
    static void removed(final WorldPosition at) {
        final Formed formed = containing(at);
        if (formed != null) {
            unform(formed);
        }
    }

    private static void unform(final Formed formed) {
        FORMED.remove(formed);
        unformed(formed);
    }

    private static boolean unformed(final Formed formed) {
        BY_ANCHOR.remove(formed.anchor(), formed);
        wakeMembers(formed);
        return true;
    }

    private static Map<String, Long> capacities(final Formed formed) {
        final MachineInstance anchor = Engine.machines().get(formed.anchor());
        return anchor == null ? Map.of() : Map.copyOf(formed.type.capacities().of(formed, anchor.context().options()));
    }

    private static boolean overlap(final Formed a, final Formed b) {
        return a.min.x() <= b.max.x() && b.min.x() <= a.max.x() && a.min.y() <= b.max.y() && b.min.y() <= a.max.y()
                && a.min.z() <= b.max.z() && b.min.z() <= a.max.z();
    }

    private static void wakeMembers(final Formed formed) {
        for (final Map.Entry<WorldPosition, Member> member : List.copyOf(MEMBERS.entrySet())) {
            final MachineInstance machine = Engine.machines().get(member.getKey());
            if (formed.contains(member.getKey()) && machine != null) {
                machine.wake(WakeReason.CONFIG_CHANGED);
            }
        }
    }

    /** The structure of that type standing around the position, or null. */
    private static @Nullable Formed scan(final MultiblockType type, final WorldPosition from) {
        if (!(type.shape() instanceof MultiblockShape.Box box)) {
            return null;
        }
        final Set<Key> shell = new HashSet<>(box.blocks());
        if (!shell.contains(blockId(from))) {
            return null;
        }
        final BlockPosition start = from.position();
        int minX = start.x(), minY = start.y(), minZ = start.z(), maxX = minX, maxY = minY, maxZ = minZ;
        final Set<BlockPosition> seen = new HashSet<>(List.of(start));
        final ArrayDeque<BlockPosition> queue = new ArrayDeque<>(seen);
        while (!queue.isEmpty()) {
            final BlockPosition at = queue.poll();
            for (final Direction direction : Direction.values()) {
                final BlockPosition next = at.relative(direction);
                if (!seen.contains(next) && shell.contains(blockId(new WorldPosition(from.world(), next)))) {
                    seen.add(next);
                    queue.add(next);
                    minX = Math.min(minX, next.x());
                    minY = Math.min(minY, next.y());
                    minZ = Math.min(minZ, next.z());
                    maxX = Math.max(maxX, next.x());
                    maxY = Math.max(maxY, next.y());
                    maxZ = Math.max(maxZ, next.z());
                    if (maxX - minX >= box.maxSize() || maxY - minY >= box.maxSize() || maxZ - minZ >= box.maxSize()) {
                        return null;
                    }
                }
            }
        }
        final int dx = maxX - minX + 1, dy = maxY - minY + 1, dz = maxZ - minZ + 1;
        if (Math.min(dx, Math.min(dy, dz)) < box.minSize() || box.width() > 0 && (dx != box.width() || dz != box.width())) {
            return null;
        }
        final Map<Key, Long> counts = new HashMap<>();
        for (int x = minX; x <= maxX; x++) {
            for (int y = minY; y <= maxY; y++) {
                for (int z = minZ; z <= maxZ; z++) {
                    final Key id = blockId(new WorldPosition(from.world(), new BlockPosition(x, y, z)));
                    final int faces = (x == minX || x == maxX ? 1 : 0) + (z == minZ || z == maxZ ? 1 : 0)
                            + (y == minY || y == maxY && !box.openTop() ? 1 : 0);
                    final boolean fits = faces >= 2 ? id.equals(box.frameBlock())
                            : faces == 1 ? box.wallBlocks().contains(id) : box.interior().test(id);
                    if (!fits) {
                        return null;
                    }
                    counts.merge(id, 1L, Long::sum);
                }
            }
        }
        if (box.requiredBlock() != null && !counts.containsKey(box.requiredBlock())) {
            return null;
        }
        final Formed formed = new Formed(type, from.world(), new BlockPosition(minX, minY, minZ),
                new BlockPosition(maxX, maxY, maxZ), counts);
        return Engine.machines().containsKey(formed.anchor()) ? formed : null;
    }

    /** The id of the block there: its machine type, else its custom block, else its material. */
    static Key blockId(final WorldPosition at) {
        final MachineInstance machine = Engine.machines().get(at);
        if (machine != null) {
            return machine.type().key();
        }
        final World world = Bukkit.getServer() == null ? null
                : Bukkit.getWorld(new NamespacedKey(at.world().namespace(), at.world().value()));
        if (world == null) {
            return Key.key("minecraft", "void_air");
        }
        final Block block = world.getBlockAt(at.position().x(), at.position().y(), at.position().z());
        final ImmutableBlockState custom = CraftEngineBlocks.getCustomBlockState(block);
        return custom != null ? Key.key(custom.block().id().namespace(), custom.block().id().value())
                : Key.key(block.getType().getKey().namespace(), block.getType().getKey().value());
    }
}
