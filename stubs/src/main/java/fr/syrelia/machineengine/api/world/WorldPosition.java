// Stand-in for MachineEngine (fr.syrelia.machineengine.api): the members Mekanized calls.
package fr.syrelia.machineengine.api.world;

import net.kyori.adventure.key.Key;

/** A block in a world; the world is kept as a plain Adventure key, so keys of any implementation compare equal. */
public record WorldPosition(Key world, BlockPosition position) {

    public WorldPosition {
        world = Key.key(world.namespace(), world.value());
    }

    public static WorldPosition of(final Key world, final int x, final int y, final int z) {
        return new WorldPosition(world, new BlockPosition(x, y, z));
    }

    public WorldPosition relative(final Direction direction) {
        return new WorldPosition(world, position.relative(direction));
    }
}
