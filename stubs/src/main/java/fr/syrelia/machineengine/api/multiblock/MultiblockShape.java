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

    /**
     * A box minSize to maxSize blocks a side (width 0: any width, else exactly that) with the frame block on every
     * edge, wall blocks in the faces (no ceiling when openTop), interior blocks accepted by the predicate, and the
     * required block (if any) among its walls.
     */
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
