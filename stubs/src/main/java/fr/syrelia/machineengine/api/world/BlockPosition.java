// Stand-in for MachineEngine (fr.syrelia.machineengine.api): the members Mekanized calls.
package fr.syrelia.machineengine.api.world;

public record BlockPosition(int x, int y, int z) {

    public BlockPosition relative(final Direction direction) {
        return new BlockPosition(x + direction.dx(), y + direction.dy(), z + direction.dz());
    }
}
