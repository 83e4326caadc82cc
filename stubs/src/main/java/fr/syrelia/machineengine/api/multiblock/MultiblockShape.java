// Stand-in for MachineEngine (fr.syrelia.machineengine.api): the members Mekanized calls.
package fr.syrelia.machineengine.api.multiblock;

import net.kyori.adventure.key.Key;
import org.jetbrains.annotations.Nullable;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.function.Predicate;

/** Which blocks form a multiblock and how. */
public interface MultiblockShape {

    /** The member block ids. */
    Collection<Key> blocks();

    /** A box of frame edges and wall faces (no ceiling when openTop), minSize to maxSize a side. */
    record Box(Key frameBlock, Set<Key> wallBlocks, Predicate<Key> interior, int minSize, int maxSize, int width,
               boolean openTop, @Nullable Key requiredBlock) implements MultiblockShape {

        public Box(final Key frameBlock, final Set<Key> wallBlocks, final Predicate<Key> interior) {
            this(frameBlock, wallBlocks, interior, 3, 18, 0, false, null);
        }

        @Override
        public Collection<Key> blocks() {
            final Set<Key> blocks = new LinkedHashSet<>();
            blocks.add(frameBlock);
            blocks.addAll(wallBlocks);
            return blocks;
        }
    }
}
