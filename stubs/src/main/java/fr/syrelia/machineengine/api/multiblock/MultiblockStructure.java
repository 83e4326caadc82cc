// Stand-in for MachineEngine (fr.syrelia.machineengine.api): the members Mekanized calls.
package fr.syrelia.machineengine.api.multiblock;

import fr.syrelia.machineengine.api.world.BlockPosition;
import fr.syrelia.machineengine.api.world.WorldPosition;
import net.kyori.adventure.key.Key;

/** A formed multiblock. */
public interface MultiblockStructure {

    long volume();

    int height();

    /** Blocks of that id inside the structure, plain blocks included. */
    long count(Key block);

    /** Inclusive corners. */
    BlockPosition min();

    BlockPosition max();

    Key world();

    /** The member machine whose menu and storages stand for the structure. */
    WorldPosition anchor();
}
